/*
 * Wraps the com.iflytek.cloud SpeechRecognizer for a Unity activity. StartWork listens to the
 * microphone, and WriteAudio instead feeds a caller-supplied byte buffer in chunks.
 * recognizerListener joins partial texts in mContent and sends the final text, or the text
 * gathered before an error, to the Unity object "Main Camera" as "index:text". The constructor
 * must run first, since it creates mIat.
 */
package com.lansalix.check;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.alritra.yh.YHUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class SpeechSDK {
	private static String TAG = "=========SpeechSDK";
     
    /**
     * Holds the code from the last startListening call.
     */
    int ret = 0; // 函数调用返回值   
      
    /**
     * Clears what a previous WriteAudio set, such as the audio source "-1", so the microphone is
     * heard again, then sets domain, language and accent.
     */
    public void StartWork()
    {
    	// 设置参数   
        mContent = "";
        mIat.setParameter(SpeechConstant.PARAMS, null);
        mIat.setParameter(SpeechConstant.DOMAIN, "iat");  
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        // 开始听写   
        ret = mIat.startListening(recognizerListener);
        if (ret != ErrorCode.SUCCESS) {   
        	Log.d(TAG, "听写失败,错误码：" + ret);   
        } else {   
        	Log.d(TAG, "录音开始");   
        }
    }
    
    public void StopWork()
    {    	
    	// Ends audio input; any result still arrives through recognizerListener.
    	mIat.stopListening();
    	Log.d(TAG, "听写停止");
    }
    
    public void CancelWork()
    {
    	mIat.cancel();
    	Log.d(TAG, "取消听写");
    }
      
    private RecognizerListener recognizerListener = new RecognizerListener() {   
        @Override   
        public void onBeginOfSpeech() {   
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入   
        	Log.d(TAG, "开始说话");
        }   
      
        @Override   
        public void onError(SpeechError error) {   
        	Log.d(TAG, "onError() :" + error.getPlainDescription(true)); 
        	// Unity still gets an answer for mTxIndex, with what was heard before the error.
        	sendMessage("WorkResult",mContent,mTxIndex);
        	mContent = "";
        }
      
        @Override   
        public void onEndOfSpeech() {   
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入   
        	Log.d(TAG, "结束说话 mContent = "+mContent);
        	
        }   				
      
        @Override   
        public void onResult(RecognizerResult results, boolean isLast) {   
        	Log.d(TAG, results.getResultString());		        
            String text = JsonParser.parseIatResult(results.getResultString());   
            
  		
            // Partial results accumulate; mContent is cleared only after the last one or an error.
            mContent += text;
           
            if (isLast) {
                // 最后的结果
            	Log.e(TAG, "text :"+mContent);
            	
            	sendMessage("WorkResult",mContent,mTxIndex);         	
            	mContent = "";
            }
        }   
      
        @Override   
        public void onVolumeChanged(int volume) {  

        }   
      
        @Override   
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {   
        }   
    };  
    
    private YHUnityActivity mActivity;
    /**
     * Echoed back to Unity with each result so the caller can match it to the WriteAudio call that
     * produced it.
     */
    private long mTxIndex = 0;
    private String mContent;
	
    private SpeechRecognizer mIat;
    
	@SuppressLint("ShowToast")
	public SpeechSDK(YHUnityActivity mainActivity,String appid)
	{		
		Log.d(TAG, "SpeechSDK SpeechSDK() , appid = "+appid);
		mActivity = mainActivity;
        // 设置应用appid   
		SpeechUtility.createUtility(mActivity, "appid="+appid);
		
        // 初始化无UI识别对象   
        mIat = SpeechRecognizer.createRecognizer(mActivity, null);  
        
	}
	
    public void Add(int a, int b)
    {
    	Log.d(TAG, "SpeechSDK Add() a = "+a+"; b = "+b);
    	int rt = a+b;
    	showTip("a + b = "+rt);
    	// The sum travels as the index with empty text; for example, Add(2, 3) sends "5:".
    	sendMessage("AddCallBack","",rt); 
    }
	
    public void WriteAudio(byte[] data, long index)
    {
    	Log.d(TAG, "SpeechSDK WriteAudio() data.length = "+data.length);
    	mContent = "";
    	// A running session is cancelled first so its text is not credited to the new index.
    	if( mIat.isListening() ){  
    		mIat.cancel();   
		}
    	
    	mTxIndex = index;
    	
    	mIat.setParameter( SpeechConstant.PARAMS, null );
    	
    	//设置听写引擎   
    	mIat.setParameter( SpeechConstant.ENGINE_TYPE, "cloud");   
    	//设置返回结果格式   
    	mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
    	
    	//主题
        mIat.setParameter( SpeechConstant.DOMAIN, "iat");
        //识别语言
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        //录音来源
        mIat.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        //采样率8000
        mIat.setParameter(SpeechConstant.SAMPLE_RATE, "8000");
    	
    	ret = mIat.startListening(recognizerListener);   
    	if (ret == ErrorCode.SUCCESS) { 
    		
    		// The data is split into about 50 chunks of at least 1600 bytes each. For example,
    		// 200000 bytes gives 4000-byte chunks, while 40000 bytes gives 800, raised to 1600, so
    		// 25 chunks.
    		int splitLen = data.length/50;
    		if( splitLen < 1600)
    			splitLen = 1600;
    		
    		ArrayList<byte[]> buffers = SplitBuffer(data, data.length, splitLen);
    		 
    		for( int i=0; i<buffers.size(); i++) {
    			try {   
    				mIat.writeAudio(buffers.get(i), 0, buffers.get(i).length);//写音频数据  			   			
    				 
    				// The 40 ms sleep per chunk blocks the caller; 50 chunks take about two
    				// seconds.
    				Thread.sleep(40);//延时40ms
    				 
    			} catch (InterruptedException e) {   
    			           e.printStackTrace();   
    			}   
    		}
    		
    		StopWork();
    	}
    	else
    	{
    		// When listening fails to start, nothing is sent to Unity.
    		Log.d(TAG, "SpeechSDK WriteAudio() 听写失败,错误码 = " + ret); 
    	}
    }
     
    
	private void sendMessage(String funcName, String param1,  long param2) {
		
		System.out.println("funcName:" + funcName + "   param1:" + param1);
		// The message is "index:text"; for example, index 7 with text "hello" sends "7:hello".
		UnityPlayer.UnitySendMessage("Main Camera", funcName,param2+":"+param1);
	
	}
	
	private void showTip(String str)
	{
	}
	
	/**
	 * Splits the first length bytes into spsize-sized copies, with the remainder in the last one;
	 * for example, 5000 with 1600 gives 1600, 1600, 1600 and 200. A non-positive size or length, a
	 * null buffer or a too-short buffer gives an empty list.
	 */
	public ArrayList<byte[]> SplitBuffer(byte[] buffer,  int length, int spsize)
	{
		ArrayList<byte[]> array = new ArrayList<byte[]>();

		if(spsize> 0 && length> 0&& buffer != null && buffer.length >= length)
		{
			int size = 0;
			while (size < length)
			{
				int left = length - size;
				if (spsize < left)
				{
					byte[] sdata = new byte[spsize];
					System.arraycopy(buffer, size, sdata, 0, spsize);
					array.add(sdata);
					size += spsize;
				}
				else
				{
					byte[] sdata = new byte[left];
					System.arraycopy(buffer, size, sdata, 0, left);
					array.add(sdata);
					size += left;
				}
			}
		}

		return array;
	}
	
	public void onDestroy() {
		// 退出时释放连接   
		mIat.cancel();
		// The recognizer is cancelled before being destroyed; this object cannot be used
		// afterwards.
		mIat.destroy();
	}
}
