/*
 * Base class that the response types extend. It carries the login status, a State code, and error,
 * trace and warning details, all as Strings that start empty. Subclasses add their own payload
 * fields, and callers read getHttpState to decide how to treat a response.
 */
package com.zendatra.healthy.entity.base;

/**
 * 返回实体类基类
 */
public class ResponseEntity implements IResponse{
	/**
	 * 用户登录状态
	 */
	private String UserStat = "";
	/**
	 * 0:错误 1:正确 2:报警
	 */
	private String State = "";
	/**
	 * 错误码  
	 */	
	private String ErrorCode = "";
	/**
	 * 信息 
	 */	
	private String ErrorMessage = "";
	/**
	 * 日志
	 */	
	private String TraceMessage = "";
	/**
	 * 报警码  
	 */	
	private String WarningCode = "";
	/**
	 * 报警信息
	 */	
	private String WarningMessage = "";
	
	public String getUserStat() {
		return UserStat;
	}

	public void setUserStat(String userStat) {
		this.UserStat = userStat;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		this.State = state;
	}

	public String getWarningCode() {
		return WarningCode;
	}

	public void setWarningCode(String warningCode) {
		this.WarningCode = warningCode;
	}
	
	public String getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(String errorCode) {
		this.ErrorCode = errorCode;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.ErrorMessage = errorMessage;
	}

	public String getTraceMessage() {
		return TraceMessage;
	}

	public void setTraceMessage(String traceMessage) {
		this.TraceMessage = traceMessage;
	}
	
	public String getWarningMessage() {
		return WarningMessage;
	}

	public void setWarningMessage(String warningMessage) {
		this.WarningMessage = warningMessage;
	}

	/**
	 * Outcome categories returned by getHttpState; UNKONW covers any State other than the three
	 * known codes.
	 */
	public enum HttpState{
		SUCCESS,//成功
		WARNING,//警告
		FAIL,//操作未能成功执行
		UNKONW;
	}

	/**
	 * Maps State by exact string match: "0" gives FAIL, "1" gives SUCCESS and "2" gives WARNING.
	 * Anything else, including the initial "" or a null passed to setState, gives UNKONW. Calling
	 * equals on the literal keeps a null State from throwing.
	 */
	public HttpState getHttpState(){
		return "0".equals(State) ? HttpState.FAIL:
			("1".equals(State) ? HttpState.SUCCESS: 
				("2".equals(State) ? HttpState.WARNING: HttpState.UNKONW));
	}
}
