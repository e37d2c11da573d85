/*
 * Builds an unstarted worker thread that adds a feed for a given url and reports the result in the
 * screen's rssurl text view. The thread looks up the url to get a feed id and title. It then gets
 * an access token and passes all three to FeedlyReaderUtil.addUrl. The UI is changed only through
 * runnables posted to the handler. Afterwards the btn_add_to_gr button is re-enabled.
 */
package net.soldavio.addtogr.util.gr;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import net.soldavio.addtogr.R;
import net.soldavio.addtogr.util.FeedlyReaderUtil;
import net.soldavio.addtogr.util.PreferencesUtil;

import org.json.JSONObject;

public class AddUrl {

	/**
	 * The caller must call start() on the returned thread. The context is cast to Activity and
	 * must show the rssurl and btn_add_to_gr views. The handler should run on the UI thread,
	 * because every view access goes through it.
	 */
	public Thread makeStart(final Context context, final Handler mHandler, final String url){
        Runnable runnable = new Runnable(){
        	public void run(){

        		try{

        			final PreferencesUtil preferencesUtil =
        				new PreferencesUtil(context);

        	    	// Posts the start message before any network call, so the user sees progress
        	    	// while the worker blocks.
        	    	mHandler.post(new Runnable(){
                         public void run(){
                        	 TextView txt_rssurl = (TextView)((Activity) context)
                         			.findViewById(R.id.rssurl);
                         	txt_rssurl.setText(context.getResources().getString(R.string.message_rssadd_start));
                         }
                     });

                   	String feedId = "";
                   	String title = "";
                	// A null search result leaves feedId empty, which later skips the add call and
                	// reports failure.
                	JSONObject jsonObject=FeedlyReaderUtil.search(url);
                	if(jsonObject != null){
						feedId = jsonObject.getString("feedId");
						title = jsonObject.getString("title");
                	}

	        		// "xxx" marks that the feed was not added
	        		String addResult = "xxx";
	            	String wtoken = "";
	            	// A stored refresh token is exchanged for an access token; an empty one falls
	            	// to the code exchange below.
	            	if(preferencesUtil.getRefreshToken().length()>0){

	            		jsonObject=FeedlyReaderUtil.getAccessTokenByRefreshToken(
	            				preferencesUtil.getRefreshToken());
	            		if(jsonObject != null){
		        			wtoken = jsonObject.get("access_token").toString();
	            		}
	            	}else{
	            		// The stored code is exchanged, and the returned refresh token is saved,
	            		// so later runs take the refresh branch.
	            		jsonObject=FeedlyReaderUtil.getAccessTokenByCode(
	        					preferencesUtil.getOAuthCode());
	            		if(jsonObject != null){
			        		wtoken = jsonObject.get("access_token").toString();
		            		preferencesUtil.setRefreshToken(jsonObject.get("refresh_token").toString());
	            		}

	            	}

	            	// The add call is made only when both a feed id and a token are non-empty;
	            	// otherwise addResult stays "xxx" and failure is shown.
	            	if(feedId != null && feedId.length() > 0
	            			&& wtoken != null && wtoken.length() > 0){

	            		addResult =
	    	               		FeedlyReaderUtil.addUrl(wtoken, title, feedId);
	            	}

	            	// Copied into finals because the anonymous Runnable can only capture final
	            	// locals.
	            	final String furl=feedId;
	            	final String fsuccess = addResult;

	            	mHandler.post(new Runnable(){
                        public void run(){
                          StringBuffer sbMessage = new StringBuffer();
                          sbMessage.append("url : " + url);
                          sbMessage.append("\n");
                          sbMessage.append("\n");
                          // A null result from addUrl is treated the same as "xxx", as a failure.
                          if(fsuccess!=null && !fsuccess.equals("xxx")){
                              sbMessage.append(context.getResources().getString(R.string.message_rssadd_success));
                              sbMessage.append("\n");
                        	  //RSSフィードＵＲＬ
                              sbMessage.append("feed url : " + furl);
                        	}else{
                        	  sbMessage.append(context.getResources().getString(R.string.message_rssadd_failed));
                              sbMessage.append("\n");
                        	}

                        	System.out.println(" " + furl + " ");
                        	System.out.println(" " + fsuccess + " ");

	                  		TextView txt_rssurl = (TextView)((Activity) context)
	                           	.findViewById(R.id.rssurl);
	                        txt_rssurl.setText(sbMessage.toString());
	                  }
					});

        		}catch(Exception e){
                    // Any exception from the lookup, the token calls or the add ends here,
                    // including a JSONException when a key is absent. The failure text then
                    // replaces whatever message was shown.
                    Log.d("d",e.getMessage(),e);
                    mHandler.post(new Runnable(){
                      public void run(){
                    	  mHandler.post(new Runnable(){
                          public void run(){

                        	  TextView txt_rssurl = (TextView)((Activity) context)
                        			.findViewById(R.id.rssurl);
                        	  txt_rssurl.setText(context.getResources().getString(R.string.message_rssadd_failed));
                          }
                     });

                     }
                    });
                }finally{
                    // Handler posts run in order, and this one is queued after the result or
                    // failure post. The button is therefore re-enabled after the message is shown,
                    // on every outcome.
                    mHandler.post(new Runnable(){
                      public void run(){
                    	  mHandler.post(new Runnable(){
                          public void run(){

                        	  Button btn_add_to_gr = (Button)((Activity) context).findViewById(R.id.btn_add_to_gr);
                        	  btn_add_to_gr.setEnabled(true);
                          }
                     });

                     }
                    });
                }

        	}
        };

        Thread thread  = new Thread(runnable);
        return thread;

	}

}
