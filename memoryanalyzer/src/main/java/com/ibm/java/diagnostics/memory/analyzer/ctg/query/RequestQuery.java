package com.ibm.java.diagnostics.memory.analyzer.ctg.query;

import com.ibm.java.diagnostics.memory.analyzer.util.ObjectLink;
import com.ibm.java.diagnostics.memory.analyzer.util.TableResult;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Requests")
@Category("IBM Extensions/CICS Transaction Gateway")
@Help("Information about requests currently in the Gateway daemon")
public class RequestQuery implements IQuery {
	/**
	 * Eclipse MAT fills this argument before execute runs.
	 */
	@Argument public ISnapshot		snapshot;
	
	/**
	 * Each entry's position equals the CICS return code it names, so entries must not be reordered
	 * or removed. The repeated ECI_UNKNOWN_CICS_RC entries hold their slots so later names keep
	 * their positions.
	 */
	private static final String ECI_RC_STR[] = {"ECI_NO_ERROR","ECI_ERR_INVALID_DATA_LENGTH","ECI_ERR_INVALID_EXTEND_MODE",
												"ECI_ERR_NO_CICS","ECI_ERR_CICS_DIED","ECI_ERR_REQUEST_TIMEOUT_OR_ERR_NO_REPLY",
												"ECI_ERR_RESPONSE_TIMEOUT","ECI_ERR_TRANSACTION_ABEND","ECI_ERR_LUW_TOKEN",
												"ECI_ERR_SYSTEM_ERROR","ECI_ERR_NULL_WIN_HANDLE","ECI_UNKNOWN_CICS_RC",
												"ECI_ERR_NULL_MESSAGE_ID","ECI_ERR_THREAD_CREATE_ERROR","ECI_ERR_INVALID_CALL_TYPE",
												"ECI_ERR_ALREADY_ACTIVE","ECI_ERR_RESOURCE_SHORTAGE","ECI_ERR_NO_SESSIONS",
												"ECI_ERR_NULL_SEM_HANDLE","ECI_ERR_INVALID_DATA_AREA","ECI_UNKNOWN_CICS_RC","ECI_ERR_INVALID_VERSION",
												"ECI_ERR_UNKNOWN_SERVER","ECI_ERR_CALL_FROM_CALLBACK","ECI_UNKNOWN_CICS_RC","ECI_ERR_MORE_SYSTEMS",
												"ECI_ERR_NO_SYSTEMS","ECI_ERR_SECURITY_ERROR","ECI_ERR_MAX_SYSTEMS","ECI_ERR_MAX_SESSIONS","ECI_ERR_ROLLEDBACK",
												"ECI_ERR_XID_INVALID"};
	/**
	 * Index 0 stands for gateway return code 61441. Each later entry is one code higher, so the
	 * order must match the codes.
	 */
	public static final String GATEWAY_RC_STR[] = {"ERROR_CONNECTION_FAILED","ERROR_UNKNOWN_REQUEST_TYPE","ERROR_REPLY_MISMATCH","ERROR_GATEWAY_CLOSED",
												  "ERROR_WORK_WAS_REFUSED","ERROR_GATEWAY_EXCEPTION","ERROR_NOT_AUTHORIZED","ERROR_NOT_SUPPORTED",
												  "ERROR_XA_SUPPORT_NOT_ENABLED","ERROR_GATEWAY_BACK_LEVEL","ERROR_INVALID_REQUEST_TYPE","ERROR_EXIT_RETRY_INVALID"};
	/**
	 * The pattern is set in the constructor, so each query instance gets its own formatter.
	 */
	private SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateTimeInstance();	/**< Date formatter used for start times */
	
	/**
	 * This is a row for the ECI tables. The column names passed in execute match these property
	 * names, so renaming a getter means changing those lists too.
	 */
	public class EciTableData {
		public int objectId;
		public String address;
		public String clientVersion;
		public String callType;
		public String program;
		public String server;
		public String transId;
		public String userId;
		public String clientCorrelator;
		public String correlator;
		public String returnCode;
		public String startTime;
		
		/**
		 * Constructor for the table data
		 * 
		 * @param objectId The Object ID of the request
		 * @param address The address of the request
		 * @param clientVersion Version of the client
		 * @param callType Type of call (Sync/Async etc)
		 * @param program Target program
		 * @param server CICS server
		 * @param transId Transaction ID
		 * @param userId UserID used during request
		 * @param clientCorrelator Correlator received from the client
		 * @param correlator Correlator assigned by the gateway
		 * @param returnCode Return code from the request if returned
		 * @param startTime Start time of the request
		 */
		EciTableData(int objectId, String address, String clientVersion, String callType, String program, String server, 
				 String transId, String userId, String clientCorrelator, String correlator,
				 String returnCode, String startTime) {
			this.objectId = objectId;
			this.address = address;
			this.clientVersion = clientVersion;
			this.callType = callType;
			this.program = program;
			this.server = server;
			this.transId = transId;
			this.userId = userId;
			this.clientCorrelator = clientCorrelator;
			this.correlator = correlator;
			this.returnCode = returnCode;
			this.startTime = startTime;
		}
		
		public int getObjectId() {
			return objectId;
		}
		
		@ObjectLink
		public String getAddress() {
			return address;
		}
		
		public String getClientVersion() {
			return clientVersion;
		}
		
		public String getCallType() {
			return callType;
		}
		
		public String getProgram() {
			return program;
		}
		
		public String getServer() {
			return server;
		}
		
		public String getTransId() {
			return transId;
		}
		
		public String getUserId() {
			return userId;
		}
		
		public String getClientCorrelator() {
			return clientCorrelator;
		}
		
		public String getCorrelator() {
			return correlator;
		}
		
		public String getReturnCode() {
			return returnCode;
		}
		
		public String getStartTime() {
			return startTime;
		}
	}
	
	/**
	 * This is a row for the ESI tables. It has no program, transaction, return code or start time
	 * fields.
	 */
	public class EsiTableData {
		public String address;
		public String callType;
		public String clientVersion;
		public String clientCorrelator;
		public String correlator;
		public String server;
		public String userId;
		public int    objectId;
		
		/**
		 * Constructor for the table data
		 * @param objectId The Object ID of the request
		 * @param address The address of the request
		 * @param clientVersion Version of the client
		 * @param callType Type of call (Sync/Async etc)
		 * @param server CICS server
		 * @param userId UserID used during request
		 * @param clientCorrelator Correlator received from the client
		 * @param correlator Correlator assigned by the gateway
		 */
		EsiTableData(int objectId, String address, String clientVersion, String callType, String server, 
				 String userId, String clientCorrelator, String correlator) {
			this.objectId = objectId;
			this.address = address;
			this.clientVersion = clientVersion;
			this.callType = callType;
			this.server = server;
			this.userId = userId;
			this.clientCorrelator = clientCorrelator;
			this.correlator = correlator;
		}
		
		public String getAddress() {
			return address;
		}
		
		public String getCallType() {
			return callType;
		}
		
		public String getClientVersion() {
			return clientVersion;
		}
		
		public String getClientCorrelator() {
			return clientCorrelator;
		}
		
		public String getCorrelator() {
			return correlator;
		}
		
		public String getServer() {
			return server;
		}
		
		public String getUserId() {
			return userId;
		}
		
		public int getObjectId() {
			return objectId;
		}
	}
	
	public RequestQuery() {
		// This replaces the locale's default layout with a two-digit year, a 24-hour clock and
		// milliseconds after a colon.
		df.applyPattern("dd/MM/yy HH:mm:ss:SSS");
	}

	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		// All four tables are always added in this order, even when a list is empty.
		SectionSpec result = new SectionSpec("Current requests");
		List<EciTableData> activeECIRequests = new ArrayList<EciTableData>();
		List<EciTableData> completeECIRequests = new ArrayList<EciTableData>();
		List<EsiTableData> activeESIRequests = new ArrayList<EsiTableData>();
		List<EsiTableData> completeESIRequests = new ArrayList<EsiTableData>();
		// Passing true also picks up instances of subclasses. The result is null when the class is
		// not in the dump, which the check below handles.
		Collection<IClass> eciClasses = snapshot.getClassesByName("com.ibm.ctg.server.ServerECIRequest", true);
		/* Extract ECI requests */
		if(eciClasses != null) {
			for(IClass requestClass : eciClasses) {
				int[] objectIds = requestClass.getObjectIds();
				for(int j=0;j < objectIds.length;j++) { 
					IObject request = snapshot.getObject(objectIds[j]);
					Integer clientVersionObj = (Integer)request.resolveValue("iFlowVersion");
					if(clientVersionObj == null) {
						break;
					}
					// The version is shown in hex, so a value of 4096 appears as 0x1000.
					String clientVersion = "0x" + Integer.toHexString(Integer.parseInt(clientVersionObj.toString()));
					String callType = getECICallType(request);
					Object programObj = request.resolveValue("Program");
					// Absent fields become empty strings, so the table cell shows blank rather
					// than null.
					String program = "";
					if(programObj != null) {
						program = ((IObject)programObj).getClassSpecificName();
					}
					Object serverObj = request.resolveValue("Server");
					String server = "";
					if(serverObj != null) {
						server = ((IObject)serverObj).getClassSpecificName();
					}
					String clientCorrelator = request.resolveValue("clientCtgCorrelator").toString();
					String correlator = request.resolveValue("ctgCorrelator").toString();
					Object tranidObj = request.resolveValue("Transid");
					String tranId = "";
					// A request with no Transid is labelled CPMI/CSMI and is never left blank.
					if(tranidObj == null) {
						tranId = "CPMI/CSMI";
					} else {
						tranId = ((IObject)tranidObj).getClassSpecificName();
					}
					Object useridObj = request.resolveValue("Userid");
					String userId = "";
					if(useridObj != null) {
						userId = ((IObject)useridObj).getClassSpecificName();
					}
					String rc = getECIRc(request);
					// startTime is read as milliseconds since the epoch and rendered with df.
					String startTime = df.format(new Date(Long.parseLong(request.resolveValue("startTime").toString())));
					// The address is shown in hex with a 0x prefix, so address 4096 appears as
					// 0x1000.
					EciTableData data = new EciTableData(request.getObjectId(), "0x" + Long.toHexString(request.getObjectAddress()), 
														 clientVersion, callType, program, server, tranId, userId, 
														 clientCorrelator, correlator, rc, startTime);
					// Only a value that parses as true, ignoring case, counts as completed. Every
					// other value files the request as active.
					if(Boolean.parseBoolean(request.resolveValue("returnFromServerTimeSet").toString())) {
						completeECIRequests.add(data);
					} else {
						activeECIRequests.add(data);
					}
				}
			}
		}
		Collection<IClass> esiClasses = snapshot.getClassesByName("com.ibm.ctg.server.ServerESIRequest", true);
		/* Extract ESI requests */
		if(esiClasses != null) {
			for(IClass requestClass : esiClasses) {
				int[] objectIds = requestClass.getObjectIds();
				for(int j=0;j < objectIds.length;j++) { 
					IObject request = snapshot.getObject(objectIds[j]);
					Integer clientVersionObj = (Integer)request.resolveValue("iFlowVersion");
					if(clientVersionObj == null) {
						break;
					}
					String clientVersion = "0x" + Integer.toHexString(Integer.parseInt(clientVersionObj.toString()));
					String callType = getESICallType(request);
					Object serverObj = request.resolveValue("Server");
					String server = "";
					if(serverObj != null) {
						server = ((IObject)serverObj).getClassSpecificName();
					}
					String clientCorrelator = request.resolveValue("clientCtgCorrelator").toString();
					String correlator = request.resolveValue("ctgCorrelator").toString();
					Object useridObj = request.resolveValue("Userid");
					String userId = "";
					if(useridObj != null) {
						userId = ((IObject)useridObj).getClassSpecificName();
					}
					EsiTableData data = new EsiTableData(request.getObjectId(),"0x" + Long.toHexString(request.getObjectAddress()), clientVersion, 
									 callType, server, userId, clientCorrelator, correlator);
					if(Boolean.parseBoolean(request.resolveValue("returnFromServerTimeSet").toString())) {
						completeESIRequests.add(data);
					} else {
						activeESIRequests.add(data);
					}
				}
			}
		}
		result.add(new QuerySpec("Active ECI Requests", new TableResult(activeECIRequests, 
								  new String[] {"address","correlator","clientVersion","clientCorrelator",
												"callType","program","server","transId","userId",
												"startTime"})));
		result.add(new QuerySpec("Active ESI Requests", new TableResult(activeESIRequests,
		                          new String[] {"address","correlator","clientVersion","clientCorrelator",
		                       			        "callType","program","server","transId","userId"})));
		result.add(new QuerySpec("Completed ECI Requests", new TableResult(completeECIRequests, 
			                      new String[] {"address","correlator","clientVersion","clientCorrelator",
			             						"callType","program","server","transId","userId",
		    		                			"returnCode","startTime"})));
		result.add(new QuerySpec("Completed ESI Requests", new TableResult(completeESIRequests, 
			                      new String[] {"address","correlator","clientVersion","clientCorrelator",
			             						"callType","program","server","transId","userId","payload"})));
		return result;
	}
	
	/**
	 * Returns a String Representation of the ECI call type of the request
	 * @param request The request to return the ECI call type for
	 * @return The decode ECI call type for the request
	 */
	private String getECICallType(IObject request) throws SnapshotException
	{
		// Values 1 to 13 map to names, and anything else shows as UNKNOWN!.
		int callType = Integer.parseInt(request.resolveValue("Call_Type").toString());
		String callTypeStr = null;
		switch(callType) {
			case 1:
				callTypeStr = "ECI_SYNC";
				break;
			case 2:
				callTypeStr = "ECI_ASYNC";
				break;
			case 3:
				callTypeStr = "ECI_GET_REPLY";
				break;
			case 4:
				callTypeStr = "ECI_GET_REPLY_WAIT";
				break;
			case 5:
				callTypeStr = "ECI_GET_SPECIFIC_REPLY";
				break;
			case 6:
				callTypeStr = "ECI_GET_SPECIFIC_REPLY_WAIT";
				break;
			case 7:
				callTypeStr = "ECI_STATE_SYNC";
				break;
			case 8:
				callTypeStr = "ECI_STATE_ASYNC";
				break;
			case 9:
				callTypeStr = "ECI_LIST_SYSTEMS";
				break;
			case 10:
				callTypeStr = "ECI_STATE_SYNC_JAVA";
				break;
			case 11:
				callTypeStr = "ECI_STATE_ASYNC_JAVA";
				break;
			case 12:
				callTypeStr = "ECI_SYNC_TPN";
				break;
			case 13:
				callTypeStr = "ECI_ASYNC_TPN";
				break;
			default:
				callTypeStr = "UNKNOWN!";
				break;
		}
		return callTypeStr;
	}
	
	/**
	 * Returns a String Representation of the get return code from the Gateway/Server request
	 * @param request The request to return the status for
	 * @return The decode status for the request
	 */
	private String getECIRc(IObject request) throws SnapshotException
	{
		String rc = "ECI_NO_ERROR";
		int gwyRc = Integer.parseInt(request.resolveValue("iGatewayRc").toString());
		// A non-zero gateway code takes precedence, and Cics_Rc is then not read at all.
		if(gwyRc != 0) {
			/* Gateway return codes are numbered upwards from 61440 */
			int index = gwyRc - 61440 - 1;
			// For example, 61441 gives index 0, ERROR_CONNECTION_FAILED, and 61452 gives index 11,
			// ERROR_EXIT_RETRY_INVALID. Any code outside that range is reported as
			// ERROR_UNKNOWN_GATEWAY_RC.
			if(index >= 0 && index < GATEWAY_RC_STR.length) {
				rc = GATEWAY_RC_STR[index];
			} else {
				rc = "ERROR_UNKNOWN_GATEWAY_RC";
			}
		} else {
			int eciRc = Integer.parseInt(request.resolveValue("Cics_Rc").toString());
			// Codes within the table are looked up by position in ECI_RC_STR. For example, 0 gives
			// ECI_NO_ERROR and 5 gives ECI_ERR_REQUEST_TIMEOUT_OR_ERR_NO_REPLY.
			if(eciRc >= 0 && eciRc < ECI_RC_STR.length) {
				rc = ECI_RC_STR[eciRc];
			} else {
				// Codes outside the table have no name and are shown as the bare number.
				rc = eciRc + "";
			}
		}
		return rc;
	}
	
	/**
	 * Returns a String Representation of the call type of the ESI spi request
	 * @param request The request
	 * @return The String representation of the call type
	 */
	private String getESICallType(IObject request) throws SnapshotException
	{
		// The ESI field is the lower-case call_type, unlike Call_Type on ECI requests. 1 shows as
		// CHANGE and every other value shows as VERIFY.
		int callType = Integer.parseInt(request.resolveValue("call_type").toString());
		String callTypeStr = "VERIFY";
		if(callType == 1) {
			callTypeStr = "CHANGE";
		}
		return callTypeStr;
	}
}
