package com.galbevel.gamm.sdk.net;

import java.io.IOException;

/**
 * Callbacks for the result of a request.
 */ 
public interface RequestListener {
	/**
	 * Called with the response to a request.
	 * @param response the response
	 */
    public void onComplete(String response);
    
	/**
	 * Called if an I/O error occurs.
	 */
    public void onIOException(IOException e);
    
	/**
	 * Called if any other error occurs.
	 */
    public void onError(Exception e);
}
