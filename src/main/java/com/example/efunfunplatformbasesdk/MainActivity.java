/*
 * Bridges a Unity game to the Efunfun platform SDK. Unity calls the public Sdk* methods with JSON
 * strings, and results go back to Unity through SendMessage. onCreate sets up the platform on the
 * UI thread and runs its version check, and every later call that uses mPlatform depends on that
 * step having run. A successful login stores the user and server in currentUser and
 * currentServerInfo. Pay, the guest check, phone binding, customer service and server selection
 * then read those fields, so they need a prior login. JSON is parsed on the calling thread, while
 * most SDK calls are posted to the UI thread.
 */
package com.example.efunfunplatformbasesdk;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.efunfun.efunfunplatformbasesdk.dto.EfunfunServerInfo;
import com.efunfun.efunfunplatformbasesdk.dto.EfunfunUser;
import com.efunfun.efunfunplatformbasesdk.listener.EfunfunBindListener;
import com.efunfun.efunfunplatformbasesdk.listener.EfunfunChangeServiceListener;
import com.efunfun.efunfunplatformbasesdk.listener.EfunfunCheckVersionListener;
import com.efunfun.efunfunplatformbasesdk.listener.EfunfunLoginListener;
import com.efunfun.efunfunplatformbasesdk.listener.EfunfunPageCloseListener;
import com.efunfun.efunfunplatformbasesdk.listener.EfunfunUserServiceListener;
import com.efunfun.efunfunplatformbasesdk.util.EfunfunBasePlatform;
import com.alritra.yh.YHUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends YHUnityActivity  implements EfunfunLoginListener,EfunfunChangeServiceListener,EfunfunBindListener{
	
	/**
	 * Set inside the onCreate UI runnable; the Sdk* methods read it from later UI-thread
	 * runnables.
	 */
	private EfunfunBasePlatform mPlatform;
	/**
	 * Set by onLoginResult and replaced by onBindResult when a bound user comes back.
	 */
	private EfunfunUser currentUser;
	/**
	 * Set by onLoginResult; SelectServer writes the chosen id and name into it, then replaces it
	 * with the server returned on success.
	 */
	private EfunfunServerInfo currentServerInfo;
	private final String TAG = "TW";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "----------onCreate---------");
		super.onCreate(savedInstanceState);
		this.runOnUiThread(new Runnable(){
			public void run() {
				// The platform is set up here, before the instance is fetched and before any other
				// platform call is made from this activity.
				EfunfunBasePlatform.initPlatform(MainActivity.this);
					Log.i(TAG, "getHashKey-------------------------------------------" + MainActivity.this.getPackageName());
					// Logs a Base64 digest of each signing certificate of this package; see
					// getHashKey.
					getHashKey(MainActivity.this.getPackageName());
					Log.i(TAG, "getHashKey-------------------------------------------");
				mPlatform = EfunfunBasePlatform.getInstance();
				mPlatform.efunfunAdAndVersion(MainActivity.this,new EfunfunCheckVersionListener() {
					@Override
					public void onCheckVersionResult(int resultCode,boolean is_success) {
						Log.i("john", "result code = " + resultCode);
						// 200 lets the game continue; 300 or 400 shows a version error toast and
						// closes the activity; any other code is only logged.
						if (resultCode == 200) {
							// success
						} else if (resultCode == 400|| resultCode == 300) {
							// version not correct
							Toast.makeText(getApplicationContext(), "版本更新異常",Toast.LENGTH_SHORT).show();
							MainActivity.this.finish();
						}
					}
				});
			}
		});
		

    }
	
    /**
     * Ignores its argument and answers at once with OnSdkInit and an empty payload.
     */
    public void SdkInit(String jsonString)
    {
        Log.i(TAG, "----------SdkInit---------");

        SendMessage("OnSdkInit", "");
    }
	
 
    public void SdkLogin(String jsonString)
    {
        Log.i(TAG, "----------SdkLogin---------"+ jsonString);
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // This activity is passed as the listener, so the result arrives through
                // onLoginResult.
                mPlatform.efunfunLogin(MainActivity.this, MainActivity.this);
            }
        });
    }

    /**
     * Expects string fields PlayerName and PlayerId, as in {"PlayerName":"Hero","PlayerId":"42"};
     * if either is missing or the text is not JSON, a stack trace is printed and no payment
     * starts.
     */
    public void SdkPay(String jsonString)
    {
        Log.i(TAG, "----------SdkPay---------"+ jsonString);

        String roleName;
        String roleId;

        try {
            JSONObject obj = new JSONObject(jsonString);
            roleName = obj.getString("PlayerName");
            roleId = obj.getString("PlayerId");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "----------SdkPay---------" + roleName + " " + roleId);

                // Payment uses the user and server saved at login or by a later server selection;
                // the page-close callback does nothing.
                mPlatform.efunfunPay(MainActivity.this, currentUser, currentServerInfo, roleName, roleId, MainActivity.this, new EfunfunPageCloseListener() {
                    @Override
                    public void onPageClosed(int i) {

                    }
                });
            }
        });
    }
 
    public void SdkSwitchAccount(String jsonString)
    {
        Log.i(TAG, "----------SdkSwitchAccount---------" + jsonString);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlatform.efunfunSwitchAccount(MainActivity.this);
            }
        });
    }
    /**
     * Answers synchronously on the caller's thread. Only fun_name "IsGuest" is recognised: it
     * returns "true" when the current user's state is "1" and "false" for any other state. Any
     * other name, and text that is not JSON, return an empty string.
     */
    public String SdkGetValueEx(String jsonString)
    {
        Log.i(TAG, "----------SdkGetValueEx---------" + jsonString);

    	try {
			JSONObject obj = new JSONObject(jsonString);
			String fun_name = obj.getString("fun_name");
			if (fun_name.equals("IsGuest")) {
				String state = currentUser.getState();
				if (state.equals("1")) {
					return "true";
				}
				return "false";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return "";
    }
    /**
     * Parses on the calling thread, then dispatches on fun_name on the UI thread; unknown names do
     * nothing, and text that is not JSON only prints a stack trace.
     */
    public void SdkFunctionEx(String jsonString)
    {
        Log.i(TAG, "----------SdkFunctionEx---------" + jsonString);
    	try {
			final JSONObject obj = new JSONObject(jsonString);
			final String fun_name = obj.getString("fun_name");
			this.runOnUiThread(new Runnable(){

				@Override
				public void run() {	
					if(fun_name.equals("BindPhone")){
						// The bound user comes back through onBindResult, which replaces
						// currentUser.
						mPlatform.efunfunBindGuestUser(MainActivity.this, MainActivity.this,currentUser);
					}else if(fun_name.equals("ContactCustomer")){
						JSONObject obj2;
						try {
							// Needs args.role_name, as in
							// {"fun_name":"ContactCustomer","args":{"role_name":"Hero"}}; without
							// it nothing opens.
							obj2 = obj.getJSONObject("args");
							String role_name = obj2.getString("role_name");
							mPlatform.efunfunCSCenter(MainActivity.this, currentUser, currentServerInfo, role_name, MainActivity.this);
						} catch (JSONException e) {
							e.printStackTrace();
						}


					}else if(fun_name.equals("SelectServer")){
						JSONObject obj2;
						try {
							obj2 = obj.getJSONObject("args");
							String server_name = obj2.getString("server_name");
							String server_id = obj2.getString("server_id");
							// The chosen id and name are written into the server info held from
							// login before the service login, so login must have happened first.
							currentServerInfo.setServerid(server_id);
							currentServerInfo.setName(server_name);

                            Log.i(TAG, "----------SelectServer---------" + "serverId:" + server_id +" serverName:"+ server_name);


                            mPlatform.efunfunUserServiceLogin(MainActivity.this,
                                    currentUser, currentServerInfo, new EfunfunUserServiceListener() {
                                        @Override
                                        public void onUserServiceResult(int resultCode, String msg, EfunfunServerInfo serverInfo) {
                                            // Code 0 with a server stores that server and reports
                                            // success with the message. Code 0 with a null server
                                            // only logs, so Unity gets no reply. Any other code
                                            // reports failure.
                                            if (resultCode == 0) {
                                                if (serverInfo == null) {
                                                    Log.e(TAG, "onUserServiceResult serverInfo is null");
                                                } else {
                                                    currentServerInfo = serverInfo;
                                                    SendMessage("OnSdkSelectServerSuccess", msg);
                                                }
                                            } else {
                                                SendMessage("OnSdkSelectServerFail", msg);
                                            }
                                        }
                                    });
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}				
				}				
			});	
		} catch (JSONException e) {
			e.printStackTrace();
		}    	
    }

    /**
     * The lifecycle overrides only log and pass control to the base activity.
     */
    @Override
    protected void onStart() {
        Log.i(TAG, "----------onStart---------");
    	super.onStart();
    }
    @Override
    protected void onRestart() {
        Log.i(TAG, "----------onRestart---------");
    	super.onRestart();
    }
    @Override
    protected void onResume() {
        Log.i(TAG, "----------onResume---------");
    	super.onResume();
    }
    @Override
    protected void onPause() {
        Log.i(TAG, "----------onPause---------");
    	super.onPause();
    }
    @Override
    protected void onStop() {
        Log.i(TAG, "----------onStop---------");
    	super.onStop();
    }
    
    private void SendMessage(String funName, String funPara)
    {
        Log.i(TAG, "SendMessage " + funName + " " + funPara);
        // Every reply targets the Unity object named "Main Camera", which receives it through the
        // method named by funName.
        UnityPlayer.UnitySendMessage("Main Camera", funName, funPara);
    }
    /**
     * For each signing certificate, logs a Base64 SHA-1 digest at error level; a missing package
     * or algorithm logs only the exception name.
     */
    public void getHashKey(String packageName){
        try {
            PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e(TAG, Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException");
        }

    }

	@Override
	public void onLoginResult(EfunfunUser user, EfunfunServerInfo yunhaiServerInfo) {
        // If either value is null, the stored user and server stay unchanged and nothing is sent
        // to Unity.
        if(user == null || yunhaiServerInfo == null)
        {
            Log.e(TAG, "onLoginResult user == null || serverInfo == null error");
            return;
        }
        Log.i(TAG, "login success:" + yunhaiServerInfo.toString());
        currentUser = user;
        currentServerInfo = yunhaiServerInfo;
        // Unity receives the login id as "userid" and the user value as "ck" in the
        // OnSdkLoginSuccess payload.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userid", currentUser.getLoginId());
            jsonObj.put("ck", currentUser.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = jsonObj.toString();
        SendMessage("OnSdkLoginSuccess", message);
	}

	@Override
	public void changeSuccess(EfunfunServerInfo serverInfo) {
	}

	@Override
	public void onBindResult(EfunfunUser user) {
		// A null result keeps the previous user.
		if(user != null){
	 		this.currentUser = user;
	 		Log.i(TAG, "BindPhone new user = " + user.toString());	 		
	 	}
	}
}
