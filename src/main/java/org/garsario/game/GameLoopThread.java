/*
 * Calls CGame.loadStep repeatedly until CGame.getLoadProgress reaches 100, printing and swallowing
 * any exception so loading keeps retrying.
 */
package org.garsario.game;

final class GameLoopThread extends Thread 
{
	public final void run()
	{
	    while(CGame.getLoadProgress() < 100)
	    {
	        try
	        {
	        	CGame.loadStep();
	        }
	        catch(Exception exception)
	        {
	            exception.printStackTrace();
	        }
	    }
	}
}
