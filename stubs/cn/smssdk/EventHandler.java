// Stand-in for the SMS verification SDK's EventHandler (cn.smssdk): receives SMSSDK's results, on a worker thread.
package cn.smssdk;

public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
