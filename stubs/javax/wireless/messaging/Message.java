/* Stand-in for WMA (JSR-120) javax.wireless.messaging.Message: a message with an address such as "sms://+123". */
package javax.wireless.messaging;

public interface Message {
	String getAddress();

	void setAddress(String address);
}
