package com.calvilia.qiji.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every answer of the server: status 0 means success; any other status comes with a message.
 */
public class HttpResult
{
	@Expose
	@SerializedName("status")
	private int status;

	@Expose
	@SerializedName("message")
	private String message;

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
