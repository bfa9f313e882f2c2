/*
 * Envelope for server JSON: status, server metadata, message and a typed payload.
 */
package response;

import java.io.Serializable;

public class ApiResponse<T> implements Serializable {

	public String status;
	public long serverTime;
	public String serverVersion;
	public int messageCode;
	public String message;
	public T data;
}
