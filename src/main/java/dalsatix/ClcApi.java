/*
 * Binds a native payment-client library to Java through JNA and wraps its exported functions in
 * instance methods. The nested CLibrary interface declares each clc function. ClcApi gets an int
 * handle from clcInit or clcInit2 in its constructor and passes that handle as the first argument
 * of nearly every later call. Apart from that handle and one shared char buffer, the Java object
 * keeps no transaction data of its own. term hands the handle to clcTerm and resets it to 0, after
 * which init or init2 can obtain a new one.
 */
package dalsatix;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;

public class ClcApi {
	
    /**
     * Each method binds by name to an exported function of the loaded library. JNA converts
     * arguments by their Java types: int to a 32-bit int, short to a 16-bit value, boolean to a
     * 32-bit int by default, String to a NUL-terminated char pointer, and char[] to a wide-char
     * array whose contents are copied back into the Java array after the call. JNA cannot check a
     * declaration against the native signature, so any change here must match the library exactly.
     */
    public interface CLibrary extends Library {
    	
    	/**
    	 * user.dir is the working directory the JVM was started in, not the location of the jar,
    	 * so on Windows the library path depends on where the process was launched.
    	 */
    	public static final String strTempPath = System.getProperty("user.dir");  
        /**
         * The double backslash is one Windows separator, so a user.dir of C:\pos gives the name
         * C:\pos\CLCAPIW2. The value is built once, when CLibrary is initialized, so later changes
         * to user.dir have no effect.
         */
        public static final String strLibraryPath = strTempPath + "\\CLCAPIW2";  
  
        /**
         * Loaded once, at the first access to INSTANCE, and shared by every ClcApi object in the
         * JVM. On non-Windows platforms the name c selects the C runtime library. JNA looks each
         * function up when it is first called, so a name the library lacks fails only at that
         * call. If the load itself throws, that error reaches the first caller, and later uses of
         * CLibrary fail with NoClassDefFoundError.
         */
        public static final CLibrary INSTANCE = Native.loadLibrary(  
                (Platform.isWindows() ? strLibraryPath : "c"), CLibrary.class);  
        
        
        /**
         * The returned int becomes ClcApi's handle. The wrappers treat 0 as having no handle.
         */
        public int clcInit(String clientName,String serverName);
        /**
         * Like clcInit but with a third argument passed as a JNA boolean. ClcApi reaches it only
         * through init2.
         */
        public int clcInit2(String clientName,String serverName,boolean isDistributional);
        public void clcTerm(int hObj);
        public void clcReload(int hObj);
        public int clcTest(int hObj,int nTest);
        /**
         * Takes no handle, so it can be called before init or after term.
         */
        public int clcGetVersion();
        public void clcSetClientName(int hObj,String clientName);
        public void clcSetServerName(int hObj,String serverName);
        public void clcSetJournalDir(int hObj,String Dir);
        public void clcSetMessageDir(int hObj,String Dir);
        public void clcSetStationId(int hObj,short StationId);
        public String clcGetClientName(int hObj);
        public String clcGetServerName(int hObj);
        public void clcSetTimeout(int hObj,int timeout);
        public String clcGetJournalDir(int hObj);
        public String clcGetMessageDir(int hObj);
        public String clcGetMerchantId(int hObj);
        public short clcGetStationId(int hObj);
        public int clcGetTimeout(int hObj);
        public int clcGetInstanceId(int hObj);
        public void clcSetLogDir(int hObj,String Dir);
        public int clcGetScanType(int hObj);
        public String clcGetLogDir(int hObj);
        public void clcSetLogLevel(int hObj,short Level);
        public int clcGetLogLevel(int hObj);
        public void clcSetMerchantIndex(int hObj,short merchantIndex);
        public void clcSetAccountNum(int hObj,String accountNum);
        public void clcSetInvoiceId(int hObj,int invoiceId);
        public void clcSetOperatorId(int hObj,short operatorId);
        public void clcSetTableNum(int hObj,short tableNum);
        public void clcSetExpDate(int hObj,short expDate);
        public void clcSetExpDate2(int hObj,short expYear,short expMonth);
        public void clcSetTrackData(int hObj,String trackData);
        public void clcSetExpYear(int hObj,short expYear);
        public void clcSetExpMonth(int hObj,short expMonth);
        public void clcSetCardNotPresent(int hObj,boolean cardNotPresent);
        public void clcSetCVCNum(int hObj,short cvcNum);
        public void clcSetAVSData(int hObj,String avsData);
        public void clcSetAVSZip(int hObj,String avsZip);
        public void clcSetAccountType(int hObj,short accountType);
        public void clcSetPINBlock(int hObj,String block);
        public void clcSetDUKPTValue(int hObj,String value);
        public void clcSetKeyPointer(int hObj,String keyPointer);
        public void clcSetMACData(int hObj,String data);
        public void clcSetCheckInDate(int hObj,int checkInDate);
        public void clcSetCheckOutDate(int hObj,int checkOutDate);
        public void clcSetRoomRate(int hObj,int roomRate);
        public void clcSetProgramIndicator(int hObj,short programIndicator);
        public void clcSetExtraCharges(int hObj,String extra);
        public void clcSetAmount(int hObj,int amount);
        public void clcSetTip(int hObj,int tip);
        public void clcSetTaxAmount(int hObj,int amount);
        public void clcSetCashBackAmount(int hObj,int amount);
        public void clcSetSurchargeAmount(int hObj,int amount);
        public void clcSetRefundOrgTransDate(int hObj,int value);
        public void clcSetRefundOrgTransTime(int hObj,int value);
        public void clcSetRefundOrgTransTraceNum(int hObj,String value);
        public void clcAddProductId(int hObj,short format,short quantity,String productId);
        public void clcSetProductIds(int hObj,String productIds);
        public void clcSetPaymentType(int hObj,short paymentType);
        public void clcSetGuestCount(int hObj,short guestCount);
        public short clcGetMerchantIndex(int hObj);
        public int clcGetInvoiceId(int hObj);
        public short clcGetOperatorId(int hObj);
        public short clcGetTableNum(int hObj);
        public String clcGetAccountNum(int hObj);
        public String clcGetTrackData(int hObj);
        public short clcGetExpDate(int hObj);
        public short clcGetExpYear(int hObj);
        public short clcGetExpMonth(int hObj);
        public short clcGetCVCNum(int hObj);
        public String clcGetAVSData(int hObj);
        public String clcGetAVSZip(int hObj);
        public short clcGetAccountType(int hObj);
        public String clcGetPINBlock(int hObj);
        public String clcGetMACData(int hObj);
        public String clcGetMACFieldData(int hObj);
        public String clcGetMACKey(int hObj);
        public String clcGetFieldKey(int hObj);
        public String clcGetPINKey(int hObj);
        public int clcGetAmount(int hObj);
        public int clcGetTotalAmount(int hObj);
        public int clcGetTip(int hObj);
        public int clcGetTaxAmount(int hObj);
        public int clcGetAuthDate(int hObj);
        public int clcGetAuthTime(int hObj);
        public String clcGetTraceNumber(int hObj);
        public String clcGetCardCode(int hObj);
        public String clcGetProductIds(int hObj);
        public short clcGetPaymentType(int hObj);
        public short clcGetGuestCount(int hObj);
        public short clcGetCardType(int hObj);
        /**
         * The three config getters share one short key space and differ only in result type. The
         * key is passed through unchanged.
         */
        public boolean clcGetConfigboolean(int hObj,short key);
        public short clcGetConfigInteger(int hObj,short key);
        /**
         * The char[] argument is filled by the library and copied back by JNA, while the String
         * result comes from the native return value.
         */
        public String clcGetConfigString(int hObj,short key,char[] c);
        public boolean clcGetOfflineFlag(int hObj);
        public void clcSetOfflineFlag(int hObj);
        public void clcSetIsPrevaluedFlag(int hObj);
        public void clcSetIsCommercialCardFlag(int hObj);
        public void clcSetIsReturnFlag(int hObj);
        public void clcSetCustomerLastName(int hObj,String value);
        public void clcSetCustomerFirstName(int hObj,String value);
        public void clcSetCustomerAddress(int hObj,String value);
        public void clcSetCustomerCity(int hObj,String value);
        public void clcSetCustomerState(int hObj,String value);
        public void clcSetCustomerCountry(int hObj,String value);
        public void clcSetCustomerZipCode(int hObj,String value);
        public void clcSetCustomerPhoneNumber(int hObj,String value);
        /**
         * The customer getters take a char[] the same way as clcGetConfigString.
         */
        public String clcGetCustomerLastName(int hObj,char[] c);
        public String clcGetCustomerFirstName(int hObj,char[] c);
        public String clcGetCustomerAddress(int hObj,char[] c);
        public String clcGetCustomerCity(int hObj,char[] c);
        public String clcGetCustomerState(int hObj,char[] c);
        public String clcGetCustomerCountry(int hObj,char[] c);
        public String clcGetCustomerZipCode(int hObj,char[] c);
        public String clcGetCustomerPhoneNumber(int hObj,char[] c);
        public int clcGetCustomerPoints(int hObj);
        public int clcGetCustomerLifetimePoints(int hObj);
        public void clcSetAuthCode(int hObj,String authCode);
        public int clcGetTransId(int hObj);
        public String clcGetErrText(int hObj);
        public String clcGetAuthCode(int hObj);
        public short clcGetErrStage(int hObj);
        public String clcGetAVSMessage(int hObj);
        public int clcGetBalanceAmount(int hObj);
        public int clcGetTotalBenefit(int hObj);
        public void clcSetBatchNum(int hObj,short BatchCardType,short BatchNum);
        public short clcGetBatchNum(int hObj);
        public short clcGetSeqNum(int hObj);
        public String clcGetParam(int hObj,String paramKey);
        public boolean clcGetCanRetry(int hObj);
        public boolean clcGetIsTestMode(int hObj);
        public boolean clcGetIsTestAccount(int hObj);
        public short clcGetTransType(int hObj);
        public int clcDownload(int hObj);
        public int clcDial(int hObj);
        public int clcAuth(int hObj);
        public int clcSale(int hObj);
        public boolean clcBatch(int hObj);
        /**
         * The boolean here is named bFlag, while the wrapper calls it selectedOnly. JNA passes it
         * as an int either way.
         */
        public boolean clcBatch2(int hObj,short cardType,boolean bFlag);
        public boolean clcBatchByCardTypeOnly(int hObj,short cardType);
        public short clcGetBatchCardTypeCount(int hObj);
        public int clcGetBatchTotal(int hObj,short cardType);
        public int clcGetPreviousBatchTotal(int hObj,short cardType);
        public short clcGetBatchCardType(int hObj,short index);
        public int clcInquire(int hObj);
        public boolean clcPreAuth(int hObj);
        public boolean clcReAuth(int hObj,int transId,int newAmount);
        public int clcForce(int hObj);
        public int clcCredit(int hObj);
        public boolean clcEdit(int hObj,int transId,int newTip,int newBase);
        public boolean clcAddTip(int hObj,int transId,int newTip);
        public boolean clcAddTip2(int hObj,int transId,int newTip,int newBase);
        public boolean clcVoid(int hObj,int transId);
        public boolean clcFinalize(int hObj,int transId,int newTip,int newBase);
        public boolean clcGetTransactionResult(int hObj);
        public boolean clcGetAVSResult(int hObj);
        public boolean clcIsLastTransactionSuccessful(int hObj);
        public boolean clcIsServerOnline(int hObj);
        public boolean clcEnsureServerOnline(int hObj);
        public boolean clcRetrieveInfo(int hObj);
        public boolean clcLoadTransactionByTransId(int hObj,int transId,boolean isCurrentJor);
        public boolean clcMarkSelected(int hObj,int transId,boolean selected);
        public boolean clcMarkAllSelected(int hObj,boolean selected);
        public boolean clcMarkSelectedByCardType(int hObj,short cardType, boolean selected);
        /**
         * Returns a transId as an int.
         */
        public int clcFindTransIdByInvoiceId(int hObj,int invoiceId,boolean bStartFromTop);
        public int clcActivate(int hObj);
        public int clcDeactivate(int hObj);
        public int clcAdjustBalance(int hObj);
        public int clcRedeem(int hObj);
        public boolean clcInquireAccountActivity(int hObj);
        public boolean clcInquireMerchantActivity(int hObj);
        public void clcSetTestRequest(int hObj,String value);
        public String clcGetTestResponse(int hObj);
        public void clcSesSetValue(int hObj,String name,String value);
        public void clcSesSetStringValue(int hObj,String name,String value);
        public String clcSesGetStringValue(int hObj,String name);
        public void clcSesSetIntegerValue(int hObj,String name,int value);
        public int clcSesGetIntegerValue(int hObj,String name);
        public void clcSesSetBooleanValue(int hObj,String name,boolean value);
        public boolean clcSesGetBooleanValue(int hObj,String name);
        /**
         * The date travels as a plain int.
         */
        public void clcSesSetDateValue(int hObj,String name,int dateWithCentury);
        public int clcSesGetDateValue(int hObj,String name);
        public boolean clcStoreCard(int hObj,String tag);
        public boolean clcLoadCard(int hObj,String tag);
        public boolean clcDeleteCard(int hObj,String tag);
        public void clcSetTag(int hObj,String tag);
        public String clcGetTag(int hObj);
        public boolean clcPinpadRequestEntry(int hObj,String accountNum,int amount,boolean isRefund);
        public String clcPinpadGetPINBlock(int hObj);
        public String clcPinpadGetDUKPTValue(int hObj);
        public String clcPinpadGetKeyPointer(int hObj);
        public boolean clcPinpadShowDone(int hObj);
        public short clcGetMerchantListCount(int hObj);
        /**
         * Index and result are both shorts, like the count from clcGetMerchantListCount.
         */
        public short clcGetMerchantListData(int hObj,short merchantIndex);
        public String clcGetMerchantInfo(int hObj,short merchantIndex,char[] c);
        public String clcGetRushApprovalTransIdString(int hObj,char[] c);
        /**
         * Called with null to obtain a length, then with a char[] of that length to fill.
         */
        public int clcCopyRushApprovalTransIdString(int hObj,char[] c);
        public String clcGetProcessorName(int hObj,short cardType,char[] c);
        public boolean clcRealAuth(int hObj,int transId);
        /**
         * Success is signalled by the boolean result, and the output text is left in the char[]
         * argument. clcDecryptData follows the same pattern.
         */
        public boolean clcEncryptData(int hObj,String sKey,String sInput,char[] c);
        public boolean clcDecryptData(int hObj,String sKey,String sInput,char[] c);
        public void clcSetMoneyAmount(int hObj,int MoneyAmount);
        public void clcSetSKU(int hObj,String SKU);
        public void clcSetUnits(int hObj,int Units);
        public void clcSetPromoCode(int hObj,int PromoCode);
        public int clcRedemption(int hObj);
        public int clcIssuance(int hObj);
        public boolean clcGetServerInitResult(int hObj);
        /**
         * Declared long, which JNA maps to a 64-bit native value, unlike the int results
         * elsewhere.
         */
        public long clcGetServerInitErrorCode(int hObj);
        public String clcGetServerInitErrorMessage(int hObj);
        public boolean clcGetJournalInfo(int hObj);
        public int clcGetUnFinalizedTotal(int hObj);
        public int clcGetFinalizedTotal(int hObj);
        public int clcGetUnFinalizedCount(int hObj);
        public int clcGetFinalizedCount(int hObj);
        public String clcGetUnFinalizedTransIdString(int hObj);
        public String clcGetFinalizedTransIdString(int hObj);
        public void clcSetOperatorName(int hObj,String operatorName);
        public void clcSetTableNumString(int hObj,String tableNumString);
        public void clcSetStationIdString(int hObj,String stationIdString);
        public void clcSetInvoiceNum(int hObj,String invoiceNum);
        public void clcSetStoreCardAfterTrans(int hObj,boolean bStoreCard);
        public boolean clcGetCanForce(int hObj);
        public boolean clcGetIsPrepaid(int hObj);
        public boolean clcUIStoreCard(int hObj);
        public boolean clcUIAuth(int hObj);
        public boolean clcUISale(int hObj);
        public boolean clcUICredit(int hObj);
        public boolean clcUIAddTip(int hObj);
        public boolean clcUIVoid(int hObj);
        public boolean clcUIActivate(int hObj);
        public boolean clcUIDeactivate(int hObj);
        public boolean clcUIAdjustBalance(int hObj);
        public boolean clcUIInquire(int hObj);
        public boolean clcUIAccountActivity(int hObj);
        public void clcSetNonTaxable(int hObj,boolean bNonTaxable);
        public void clcSetPosTraceNum(int hObj,String TraceNum);
        public String clcGetPosTraceNum(int hObj);
        public String clcGetHolderName(int hObj);
        public String clcResetTransData(int hObj);
        public String clcUISetIniField(int hObj,String lpszKey,boolean bValue);
        public boolean clcUIGetIniField(int hObj,String lpszkey);
        public void clcSetAVSResultCode(int hObj,String szResultCode);
        public String clcGetAVSResultCode(int hObj);
        public short clcGetPreviousBatchCardClassTypeCount(int hObj,short CardClassType);
        public String clcSearchCard(int hObj,String CardNumber);
        public String clcUISearchCard(int hObj);
        public short clcGetSecurityExpDays(int hObj,String User);
        public void clcSetLaneID(int hObj,String LaneID);
    }
 
    /**
     * Handle from clcInit or clcInit2, where 0 means none has been obtained or term has released
     * it. init and init2 act only while it is 0. Every wrapper passes it unchanged, so calls made
     * while it is 0 reach the library with a 0 handle.
     */
    private int hObj;
    /**
     * Holds 1024 chars, the most a native call writes. Every call that passes c shares this one
     * buffer, so each call overwrites what the last one left. An instance must not be used from
     * several threads at once.
     */
    private char[] c = new char[1024];
    
    /**
     * Obtains a handle under the fixed names CLI0001 and SVR0001. Constructing any ClcApi triggers
     * loading of the native library through CLibrary.INSTANCE.
     */
    public ClcApi(){
    	// Fields already start at 0. Setting it here keeps the check in init true on entry.
    	hObj = 0;
    	this.init("CLI0001", "SVR0001");
    }
    
    /**
     * Goes through init, so a 0 result from clcInit is stored as is and nothing signals it. The
     * object then stays in the no-handle state, and a later init call will try again.
     */
    public ClcApi(String clientName,String serverName){
    	hObj = 0;
    	this.init(clientName,serverName);
    }
    
    /**
     * Same as the two-name constructor, but goes through init2 so isDistributional reaches
     * clcInit2.
     */
    public ClcApi(String clientName,String serverName,boolean isDistributional){
    	hObj = 0;
    	this.init2(clientName,serverName,isDistributional);
    }
    
    /**
     * Acts only while hObj is 0. Calling it again on a live instance keeps the existing handle and
     * ignores the new names. To get a handle under other names, call term first and then init.
     */
    public void init(String clientName,String serverName){
    	if(this.hObj == 0){
    		hObj = CLibrary.INSTANCE.clcInit(clientName,serverName);
    	}
    }
    
    /**
     * Same guard as init. A live handle is kept and the arguments are ignored.
     */
    public void init2(String clientName,String serverName,boolean isDistributional){
    	if(this.hObj == 0){
    		hObj = CLibrary.INSTANCE.clcInit2(clientName,serverName,isDistributional);
    	}
    }
    
    /**
     * Resetting hObj in finally means the object returns to the no-handle state even if clcTerm
     * throws, so init can obtain a fresh handle afterwards. A second call sees 0 and skips
     * clcTerm.
     */
    public void term(){
    	try{
    		// The check keeps clcTerm from being called with a 0 handle, for example after a
    		// failed init or a second term.
    		if(hObj != 0){
    			CLibrary.INSTANCE.clcTerm(hObj);
    		}
    	}catch(Exception e){
    		// Exceptions from clcTerm are printed to standard error and term returns normally.
    		// Errors such as UnsatisfiedLinkError are not Exceptions, so they still propagate out
    		// of term.
    		e.printStackTrace();
    	}finally{
    		hObj = 0;
    	}
    }
    
    private void reload(){
    	CLibrary.INSTANCE.clcReload(hObj);
    }
    
    /**
     * Returns the library's int result unchanged for the given test number.
     */
    public int test(int nTest){
    	return CLibrary.INSTANCE.clcTest(hObj, nTest);
    }
    
    /**
     * Works without a handle, so it is also usable after term.
     */
    public int getVersion(){
    	return CLibrary.INSTANCE.clcGetVersion();
    }
    
    public void setClientName(String clientName){
    	CLibrary.INSTANCE.clcSetClientName(hObj, clientName);
    }
    
    public void setServerName(String serverName){
    	CLibrary.INSTANCE.clcSetServerName(hObj, serverName);
    }
    
    public void setJournalDir(String journalDir){
    	CLibrary.INSTANCE.clcSetJournalDir(hObj, journalDir);
    }
    
    public void setMessageDir(String messageDir){
    	CLibrary.INSTANCE.clcSetMessageDir(hObj, messageDir);
    }
    
    /**
     * short maps to a 16-bit value, so callers cast, as in setStationId((short) 3). An int above
     * 32767 wraps when cast: 40000 becomes 40000 - 65536 = -25536.
     */
    public void setStationId(short stationId){
    	CLibrary.INSTANCE.clcSetStationId(hObj, stationId);
    }
    
    public void setTimeout(int timeout){
    	CLibrary.INSTANCE.clcSetTimeout(hObj, timeout);
    }
    
    /**
     * JNA copies the returned C string into a new Java String using its default encoding, and a
     * null pointer becomes null. The other String getters that take only the handle work the same
     * way.
     */
    public String getClientName(){
    	return CLibrary.INSTANCE.clcGetClientName(hObj);
    }
    
    public String getServerName(){
    	return CLibrary.INSTANCE.clcGetServerName(hObj);
    }
    
    public String getJournalDir(){
    	return CLibrary.INSTANCE.clcGetJournalDir(hObj);
    }
    
    public String getMessageDir(){
    	return CLibrary.INSTANCE.clcGetMessageDir(hObj);
    }
    
    public String getMerchantId(){
    	return CLibrary.INSTANCE.clcGetMerchantId(hObj);
    }
    
    public int getScanType(){
    	return CLibrary.INSTANCE.clcGetScanType(hObj);
    }
    
    public short getStationId(){
    	return CLibrary.INSTANCE.clcGetStationId(hObj);
    }
    
    public int getTimeout(){
    	return CLibrary.INSTANCE.clcGetTimeout(hObj);
    }
    
    /**
     * Returns the library's int as is. It is not the same value as hObj, which stays private.
     */
    public int getInstanceId(){
    	return CLibrary.INSTANCE.clcGetInstanceId(hObj);
    }
    
    public void setLogDir(String dir){
    	CLibrary.INSTANCE.clcSetLogDir(hObj, dir);
    }
    
    public String getLogDir(){
    	return CLibrary.INSTANCE.clcGetLogDir(hObj);
    }
    
    public void setLogLevel(short level){
    	CLibrary.INSTANCE.clcSetLogLevel(hObj, level);
    }
    
    /**
     * The native getter returns int while setLogLevel takes a short. A level read here must be
     * cast back, for example setLogLevel((short) getLogLevel()).
     */
    public int getLogLevel(){
    	return CLibrary.INSTANCE.clcGetLogLevel(hObj);
    }
    
    /**
     * The index is a short, like the values from getMerchantListCount and getMerchantIndex.
     */
    public void setMerchantIndex(short merchantIndex){
    	CLibrary.INSTANCE.clcSetMerchantIndex(hObj, merchantIndex);
    }
    
    public void setInvoiceId(int invoiceId){
    	CLibrary.INSTANCE.clcSetInvoiceId(hObj, invoiceId);
    }
    
    public void setOperatorId(short operatorId){
    	CLibrary.INSTANCE.clcSetOperatorId(hObj, operatorId);
    }
    
    public void setTableNum(short tableNum){
    	CLibrary.INSTANCE.clcSetTableNum(hObj, tableNum);
    }
    
    public void setAccountNum(String accountNum){
    	CLibrary.INSTANCE.clcSetAccountNum(hObj, accountNum);
    }
    
    /**
     * Expiry can be passed as one short here, or as separate year and month shorts through
     * setExpDate2, setExpYear and setExpMonth.
     */
    public void setExpDate(short expDate){
    	CLibrary.INSTANCE.clcSetExpDate(hObj, expDate);
    }
    
    public void setExpDate2(short expYear,short expMonth){
    	CLibrary.INSTANCE.clcSetExpDate2(hObj, expYear, expMonth);
    }
    
    public void setTrackData(String trackData){
    	CLibrary.INSTANCE.clcSetTrackData(hObj, trackData);
    }
    
    public void setExpYear(short expYear){
    	CLibrary.INSTANCE.clcSetExpYear(hObj, expYear);
    }
    
    public void setExpMonth(short expMonth){
    	CLibrary.INSTANCE.clcSetExpMonth(hObj, expMonth);
    }
    
    public void setCardNotPresent(boolean cardNotPresent){
    	CLibrary.INSTANCE.clcSetCardNotPresent(hObj, cardNotPresent);
    }
    
    /**
     * The code travels as a number, so a code entered as the text 012 is passed as 12. Values
     * above 32767 do not fit in a short.
     */
    public void setCVCNum(short cvcNum){
    	CLibrary.INSTANCE.clcSetCVCNum(hObj, cvcNum);
    }
    
    public void setAVSData(String avsData){
    	CLibrary.INSTANCE.clcSetAVSData(hObj, avsData);
    }
    
    public void setAVSZip(String avsZip){
    	CLibrary.INSTANCE.clcSetAVSZip(hObj, avsZip);
    }
    
    public void setAccountType(short accountType){
    	CLibrary.INSTANCE.clcSetAccountType(hObj, accountType);
    }
    
    /**
     * The PIN block is passed as text. pinpadGetPINBlock returns it in the same String form.
     */
    public void setPINBlock(String pinBlock){
    	CLibrary.INSTANCE.clcSetPINBlock(hObj, pinBlock);
    }
    
    public void setDUKPTValue(String dukptValue){
    	CLibrary.INSTANCE.clcSetDUKPTValue(hObj, dukptValue);
    }
    
    public void setKeyPointer(String keyPointer){
    	CLibrary.INSTANCE.clcSetKeyPointer(hObj, keyPointer);
    }
    
    public void setMACData(String macData){
    	CLibrary.INSTANCE.clcSetMACData(hObj, macData);
    }
    
    public void setCheckInDate(int checkInDate){
    	CLibrary.INSTANCE.clcSetCheckInDate(hObj, checkInDate);
    }
    
    public void setCheckOutDate(int checkOutDate){
    	CLibrary.INSTANCE.clcSetCheckOutDate(hObj, checkOutDate);
    }
    
    public void setRoomRate(int roomRate){
    	CLibrary.INSTANCE.clcSetRoomRate(hObj, roomRate);
    }
    
    public void setProgramIndicator(short programIndicator){
    	CLibrary.INSTANCE.clcSetProgramIndicator(hObj, programIndicator);
    }
    
    public void setExtraCharges(String extraCharges){
    	CLibrary.INSTANCE.clcSetExtraCharges(hObj, extraCharges);
    }
    
    /**
     * Amounts are plain ints with no scale or currency in the Java layer. The largest value that
     * fits is 2147483647, and larger sums wrap to negative if computed in int before the call.
     */
    public void setAmount(int amount){
    	CLibrary.INSTANCE.clcSetAmount(hObj, amount);	
    }
    
    public void setTip(int tip){
    	CLibrary.INSTANCE.clcSetTip(hObj, tip);
    }
    
    public void setTaxAmount(int taxAmount){
    	CLibrary.INSTANCE.clcSetTaxAmount(hObj, taxAmount);
    }
    
    public void setCashBackAmount(int amount){
    	CLibrary.INSTANCE.clcSetCashBackAmount(hObj, amount);
    }
    
    public void setSurchargeAmount(int amount){
    	CLibrary.INSTANCE.clcSetSurchargeAmount(hObj, amount);
    }
    
    /**
     * The date and time go as plain ints and the trace number as text. The wrapper does not check
     * or reformat any of them.
     */
    public void setRefundOrgTransDate(int nDate){
    	CLibrary.INSTANCE.clcSetRefundOrgTransDate(hObj, nDate);
    }
    
    public void setRefundOrgTransTime(int timeWithSS){
    	CLibrary.INSTANCE.clcSetRefundOrgTransTime(hObj, timeWithSS);
    }
    
    public void setRefundOrgTransTraceNum(String traceNum){
    	CLibrary.INSTANCE.clcSetRefundOrgTransTraceNum(hObj, traceNum);
    }
    
    /**
     * Passes one product per call, with its format and quantity as shorts. setProductIds instead
     * passes all ids in a single string.
     */
    public void addProductId(short format,short quantity,String productId){
    	CLibrary.INSTANCE.clcAddProductId(hObj, format, quantity, productId);
    }
    
    public void setProductIds(String productIds){
    	CLibrary.INSTANCE.clcSetProductIds(hObj, productIds);
    }
    
    public void setPaymentType(short paymentType){
    	CLibrary.INSTANCE.clcSetPaymentType(hObj, paymentType);
    }
    
    public void setGuestCount(short guestCount){
    	CLibrary.INSTANCE.clcSetGuestCount(hObj, guestCount);
    }
    
    public short getMerchantIndex(){
    	return CLibrary.INSTANCE.clcGetMerchantIndex(hObj);
    }
    
    public int getInvoiceId(){
    	return CLibrary.INSTANCE.clcGetInvoiceId(hObj);
    }
    
    public short getOperatorId(){
    	return CLibrary.INSTANCE.clcGetOperatorId(hObj);
    }
    
    public short getTableNum(){
    	return CLibrary.INSTANCE.clcGetTableNum(hObj);
    }
    
    public String getAccountNum(){
    	return CLibrary.INSTANCE.clcGetAccountNum(hObj);
    }
    
    public String getTrackData(){
    	return CLibrary.INSTANCE.clcGetTrackData(hObj);
    }
    
    public short getExpDate(){
    	return CLibrary.INSTANCE.clcGetExpDate(hObj);
    }
    
    public short getExpYear(){
    	return CLibrary.INSTANCE.clcGetExpYear(hObj);
    }
    
    public short getExpMonth(){
    	return CLibrary.INSTANCE.clcGetExpMonth(hObj);
    }
    
    public short getCVCNum(){
    	return CLibrary.INSTANCE.clcGetCVCNum(hObj);
    }
    
    public String getAVSData(){
    	return CLibrary.INSTANCE.clcGetAVSData(hObj);
    }
    
    public String getAVSZip(){
    	return CLibrary.INSTANCE.clcGetAVSZip(hObj);
    }
    
    public short getAccountType(){
    	return CLibrary.INSTANCE.clcGetAccountType(hObj);
    }
    
    public String getPINBlock(){
    	return CLibrary.INSTANCE.clcGetPINBlock(hObj);
    }
    
    public String getMACData(){
    	return CLibrary.INSTANCE.clcGetMACData(hObj);
    }
    
    public String getMACFieldData(){
    	return CLibrary.INSTANCE.clcGetMACFieldData(hObj);
    }
    
    public String getMACKey(){
    	return CLibrary.INSTANCE.clcGetMACKey(hObj);
    }
    
    public String getFieldKey(){
    	return CLibrary.INSTANCE.clcGetFieldKey(hObj);
    }
    
    public String getPINKey(){
    	return CLibrary.INSTANCE.clcGetPINKey(hObj);
    }
    
    public int getAmount(){
    	return CLibrary.INSTANCE.clcGetAmount(hObj);	
    }
    
    /**
     * Read from the library. No sum of amount, tip and tax is computed in Java.
     */
    public int getTotalAmount(){
    	return CLibrary.INSTANCE.clcGetTotalAmount(hObj);
    }
    
    public int getTip(){
    	return CLibrary.INSTANCE.clcGetTip(hObj);
    }
    
    public int getTaxAmount(){
    	return CLibrary.INSTANCE.clcGetTaxAmount(hObj);
    }
    
    public int getAuthDate(){
    	return CLibrary.INSTANCE.clcGetAuthDate(hObj);
    }
    
    public int getAuthTime(){
    	return CLibrary.INSTANCE.clcGetAuthTime(hObj);
    }
    
    public String getTraceNumber(){
    	return CLibrary.INSTANCE.clcGetTraceNumber(hObj);
    }
    
    public String getCardCode(){
    	return CLibrary.INSTANCE.clcGetCardCode(hObj);
    }
    
    public String getProductIds(){
    	return CLibrary.INSTANCE.clcGetProductIds(hObj);
    }
    
    public short getPaymentType(){
    	return CLibrary.INSTANCE.clcGetPaymentType(hObj);
    }
    
    public short getGuestCount(){
    	return CLibrary.INSTANCE.clcGetGuestCount(hObj);
    }
    
    public short getCardType(){
    	return CLibrary.INSTANCE.clcGetCardType(hObj);
    }
    
    /**
     * Keys are shorts shared with getConfigInteger and getConfigString. The boolean comes back
     * through JNA's int mapping, where any nonzero value is true.
     */
    public boolean getConfigboolean(short configType){
    	return CLibrary.INSTANCE.clcGetConfigboolean(hObj, configType);
    }
    
    public short getConfigInteger(short configType){
    	return CLibrary.INSTANCE.clcGetConfigInteger(hObj, configType);
    }
    
    /**
     * Also passes the shared buffer c. JNA copies the native array back into c after the call, so
     * c then holds whatever the library left there. The returned String comes from the function's
     * own return value, not from reading c, which differs from encryptData.
     */
    public String getConfigString(short configType){
    	return CLibrary.INSTANCE.clcGetConfigString(hObj, configType, c);
    }
    
    public boolean getOfflineFlag(){
    	return CLibrary.INSTANCE.clcGetOfflineFlag(hObj);
    }
    
    /**
     * Takes no value, so the call itself is the setting and there is no way to pass false. The
     * next three setters work the same way.
     */
    public void setOfflineFlag(){
    	CLibrary.INSTANCE.clcSetOfflineFlag(hObj);
    }
    
    public void setIsPrevaluedFlag(){
    	CLibrary.INSTANCE.clcSetIsPrevaluedFlag(hObj);
    }
    
    public void setIsCommercialCardFlag(){
    	CLibrary.INSTANCE.clcSetIsCommercialCardFlag(hObj);
    }
    
    public void setIsReturnFlag(){
    	CLibrary.INSTANCE.clcSetIsReturnFlag(hObj);
    }
    
    public void setCustomerLastName(String lastName){
    	CLibrary.INSTANCE.clcSetCustomerLastName(hObj, lastName);
    }
    
    public void setCustomerFirstName(String firstName){
    	CLibrary.INSTANCE.clcSetCustomerFirstName(hObj, firstName);
    }
    
    public void setCustomerAddress(String address){
    	CLibrary.INSTANCE.clcSetCustomerAddress(hObj, address);
    }
    
    public void setCustomerCity(String city){
    	CLibrary.INSTANCE.clcSetCustomerCity(hObj, city);
    }
    
    public void setCustomerState(String state){
    	CLibrary.INSTANCE.clcSetCustomerState(hObj, state);
    }
    
    public void setCustomerCountry(String country){
    	CLibrary.INSTANCE.clcSetCustomerCountry(hObj, country);
    }
    
    public void setCustomerZipCode(String zipCode){
    	CLibrary.INSTANCE.clcSetCustomerZipCode(hObj, zipCode);
    }
    
    public void setCustomerPhoneNumber(String phoneNumber){
    	CLibrary.INSTANCE.clcSetCustomerPhoneNumber(hObj, phoneNumber);
    }
    
    /**
     * Each customer getter passes the same c. Each returned String is a separate Java object, so
     * reading two fields in a row keeps both values, while c afterwards reflects only the last
     * call.
     */
    public String getCustomerLastName(){
    	return CLibrary.INSTANCE.clcGetCustomerLastName(hObj, c);
    }
    
    public String getCustomerFirstName(){
    	return CLibrary.INSTANCE.clcGetCustomerFirstName(hObj, c);
    }
    
    public String getCustomerAddress(){
    	return CLibrary.INSTANCE.clcGetCustomerAddress(hObj, c);
    }
    
    public String getCustomerCity(){
    	return CLibrary.INSTANCE.clcGetCustomerCity(hObj, c);
    }
    
    public String getCustomerState(){
    	return CLibrary.INSTANCE.clcGetCustomerState(hObj, c);
    }
    
    public String getCustomerCountry(){
    	return CLibrary.INSTANCE.clcGetCustomerCountry(hObj, c);
    }
    
    public String getCustomerZipCode(){
    	return CLibrary.INSTANCE.clcGetCustomerZipCode(hObj, c);
    }
    
    public String getCustomerPhoneNumber(){
    	return CLibrary.INSTANCE.clcGetCustomerPhoneNumber(hObj, c);
    }
    
    /**
     * Points come back as ints straight from the library.
     */
    public int getCustomerPoints(){
    	return CLibrary.INSTANCE.clcGetCustomerPoints(hObj);
    }
    
    public int getCustomerLifetimePoints(){
    	return CLibrary.INSTANCE.clcGetCustomerLifetimePoints(hObj);
    }
    
    public void setAuthCode(String authCode){
    	CLibrary.INSTANCE.clcSetAuthCode(hObj, authCode);
    }
    
    /**
     * The int returned here has the same type as the transId parameter of reAuth, edit, addTip,
     * voidTransaction and finalizeTransaction.
     */
    public int getTransId(){
    	return CLibrary.INSTANCE.clcGetTransId(hObj);
    }
    
    public String getAuthCode(){
    	return CLibrary.INSTANCE.clcGetAuthCode(hObj);
    }
    
    public String getErrText(){
    	return CLibrary.INSTANCE.clcGetErrText(hObj);
    }
    
    public short getErrStage(){
    	return CLibrary.INSTANCE.clcGetErrStage(hObj);
    }
    
    public String getAVSMessage(){
    	return CLibrary.INSTANCE.clcGetAVSMessage(hObj);
    }
    
    public int getBalanceAmount(){
    	return CLibrary.INSTANCE.clcGetBalanceAmount(hObj);
    }
    
    public int getTotalBenefit(){
    	return CLibrary.INSTANCE.clcGetTotalBenefit(hObj);
    }
    
    /**
     * Both values are shorts, but getBatchNum returns a single short with no card type argument.
     */
    public void setBatchNum(short BatchCardType,short BatchNum){
    	CLibrary.INSTANCE.clcSetBatchNum(hObj, BatchCardType, BatchNum);
    }
    
    public short getBatchNum(){
    	return CLibrary.INSTANCE.clcGetBatchNum(hObj);
    }
    
    public short getSeqNum(){
    	return CLibrary.INSTANCE.clcGetSeqNum(hObj);
    }
    
    /**
     * The key string is passed through unchanged, and the result is a String copied from the
     * native return.
     */
    public String getParam(String paramKey){
    	return CLibrary.INSTANCE.clcGetParam(hObj, paramKey);
    }
    
    public boolean getCanRetry(){
    	return CLibrary.INSTANCE.clcGetCanRetry(hObj);
    }
    
    public boolean getIsTestMode(){
    	return CLibrary.INSTANCE.clcGetIsTestMode(hObj);
    }
    
    public boolean getIsTestAccount(){
    	return CLibrary.INSTANCE.clcGetIsTestAccount(hObj);
    }
    
    public short getTransType(){
    	return CLibrary.INSTANCE.clcGetTransType(hObj);
    }
    
    /**
     * Each of these transaction calls returns the library's int unchanged. The Java layer
     * interprets no codes, and outcome details are read with separate getters such as getErrText
     * or getTransactionResult.
     */
    public int download(){
    	return CLibrary.INSTANCE.clcDownload(hObj);
    }
    
    public int dial(){
    	return CLibrary.INSTANCE.clcDial(hObj);
    }
    
    public int auth(){
    	return CLibrary.INSTANCE.clcAuth(hObj);
    }
    
    public int sale(){
    	return CLibrary.INSTANCE.clcSale(hObj);
    }
    
    /**
     * Returns the native boolean via JNA's int mapping, where any nonzero value is true.
     */
    public boolean batch(){
    	return CLibrary.INSTANCE.clcBatch(hObj);
    }
    
    /**
     * The wrapper's selectedOnly is the native bFlag. The card type is a short.
     */
    public boolean batch2(short cardType,boolean selectedOnly){
    	return CLibrary.INSTANCE.clcBatch2(hObj, cardType, selectedOnly);
    }
    
    public boolean BatchByCardTypeOnly(short cardType){
    	return CLibrary.INSTANCE.clcBatchByCardTypeOnly(hObj, cardType);
    }
    
    /**
     * Count and index are both shorts, so a loop over card types needs a cast, as in
     * getBatchCardType((short) i).
     */
    public short getBatchCardTypeCount(){
    	return CLibrary.INSTANCE.clcGetBatchCardTypeCount(hObj);
    }
    
    /**
     * The card type is a short and the total an int, the same types as getPreviousBatchTotal.
     */
    public int getBatchTotal(short cardType){
    	return CLibrary.INSTANCE.clcGetBatchTotal(hObj, cardType);
    }
    
    public int getPreviousBatchTotal(short cardType){
    	return CLibrary.INSTANCE.clcGetPreviousBatchTotal(hObj, cardType);
    }
    
    public short getBatchCardType(short index){
    	return CLibrary.INSTANCE.clcGetBatchCardType(hObj, index);
    }
    
    public int inquire(){
    	return CLibrary.INSTANCE.clcInquire(hObj);
    }
    
    public boolean preAuth(){
    	return CLibrary.INSTANCE.clcPreAuth(hObj);
    }
    
    /**
     * transId picks the transaction and newAmount is a plain int amount. The result is a JNA
     * boolean.
     */
    public boolean reAuth(int transId,int newAmount){
    	return CLibrary.INSTANCE.clcReAuth(hObj, transId, newAmount);
    }
    
    public int force(){
    	return CLibrary.INSTANCE.clcForce(hObj);
    }
    
    public int credit(){
    	return CLibrary.INSTANCE.clcCredit(hObj);
    }
    
    /**
     * newTip comes before newBase here and in addTip2 and finalizeTransaction. Swapping the two
     * ints still compiles, so keep the order when changing callers.
     */
    public boolean edit(int transId,int newTip,int newBase){
    	return CLibrary.INSTANCE.clcEdit(hObj, transId, newTip, newBase);
    }
    
    public boolean addTip(int transId,int newTip){
    	return CLibrary.INSTANCE.clcAddTip(hObj, transId, newTip);
    }
    
    public boolean addTip2(int transId,int newTip,int newBase){
    	return CLibrary.INSTANCE.clcAddTip2(hObj, transId, newTip, newBase);
    }
    
    /**
     * void is a Java keyword, so the wrapper is named voidTransaction while the native function is
     * clcVoid.
     */
    public boolean voidTransaction(int transId){
    	return CLibrary.INSTANCE.clcVoid(hObj, transId);
    }
    
    public boolean finalizeTransaction(int transId, int newTip, int newBase){
    	return CLibrary.INSTANCE.clcFinalize(hObj, transId, newTip, newBase);
    }
    
    /**
     * Takes only the handle, so it reports on whatever transaction the library last handled for
     * it.
     */
    public boolean getTransactionResult(){
    	return CLibrary.INSTANCE.clcGetTransactionResult(hObj);
    }
    
    public boolean getAVSResult(){
    	return CLibrary.INSTANCE.clcGetAVSResult(hObj);
    }
    
    public boolean isLastTransactionSuccessful(){
    	return CLibrary.INSTANCE.clcIsLastTransactionSuccessful(hObj);
    }
    
    public boolean isServerOnline(){
    	return CLibrary.INSTANCE.clcIsServerOnline(hObj);
    }
    
    public boolean ensureServerOnline(){
    	return CLibrary.INSTANCE.clcEnsureServerOnline(hObj);
    }
    
    /**
     * Calls clcRetrieveInfo with the handle.
     */
    public void retrieveInfo(){
    	CLibrary.INSTANCE.clcRetrieveInfo(hObj);
    }
    
    /**
     * transId and isCurrentJor go through unchanged. The boolean result comes from JNA's int
     * mapping.
     */
    public boolean loadTransactionByTransId(int transId,boolean isCurrentJor){
    	return CLibrary.INSTANCE.clcLoadTransactionByTransId(hObj, transId, isCurrentJor);
    }
    
    /**
     * Selection can be changed for one transId, for all transactions, or by card type. Each
     * returns the native boolean.
     */
    public boolean markSelected(int transId,boolean selected){
    	return CLibrary.INSTANCE.clcMarkSelected(hObj, transId, selected);
    }
    
    public boolean markAllSelected(boolean selected){
    	return CLibrary.INSTANCE.clcMarkAllSelected(hObj, selected);
    }
    
    public boolean MarkSelectedByCardType(short cardType, boolean selected){
    	return CLibrary.INSTANCE.clcMarkSelectedByCardType(hObj, cardType, selected);
    }
    
    /**
     * Returns a transId int. bStartFromTop is passed through as a JNA boolean.
     */
    public int findTransIdByInvoiceId(int invoiceId,boolean bStartFromTop){
    	return CLibrary.INSTANCE.clcFindTransIdByInvoiceId(hObj, invoiceId, bStartFromTop);
    }
    
    public int activate(){
    	return CLibrary.INSTANCE.clcActivate(hObj);
    }
    
    public int deactivate(){
    	return CLibrary.INSTANCE.clcDeactivate(hObj);
    }
    
    public int adjustBalance(){
    	return CLibrary.INSTANCE.clcAdjustBalance(hObj);
    }
    
    public int redeem(){
    	return CLibrary.INSTANCE.clcRedeem(hObj);
    }
    
    public boolean inquireAccountActivity(){
    	return CLibrary.INSTANCE.clcInquireAccountActivity(hObj);
    }
    
    public boolean inquireMerchantActivity(){
    	return CLibrary.INSTANCE.clcInquireMerchantActivity(hObj);
    }
    
    /**
     * The request string goes to the library as is. getTestResponse is a separate call that reads
     * a String back.
     */
    public void setTestRequest(String testRequest){
    	 CLibrary.INSTANCE.clcSetTestRequest(hObj, testRequest);
    }
    
    public String getTestResponse(){
    	return CLibrary.INSTANCE.clcGetTestResponse(hObj);
    }
    
    /**
     * Session values are keyed by name. Strings, integers, booleans and dates each have their own
     * setter and getter, and dates are carried as ints. sesSetValue takes a String value like
     * sesSetStringValue but calls a different native function.
     */
    public void sesSetValue(String key,String value){
    	CLibrary.INSTANCE.clcSesSetValue(hObj, key, value);
    }
    
    public void sesSetStringValue(String key,String value){
    	CLibrary.INSTANCE.clcSesSetStringValue(hObj, key, value);
    }
    
    public String sesGetStringValue(String key){
    	return CLibrary.INSTANCE.clcSesGetStringValue(hObj, key);
    }
    
    public void sesSetIntegerValue(String key,int value){
    	CLibrary.INSTANCE.clcSesSetIntegerValue(hObj, key, value);
    }
    
    public int sesGetIntegerValue(String key){
    	return CLibrary.INSTANCE.clcSesGetIntegerValue(hObj, key);
    }
    
    public void sesSetBooleanValue(String key,boolean value){
    	CLibrary.INSTANCE.clcSesSetBooleanValue(hObj, key, value);
    }
    
    public boolean sesGetBooleanValue(String key){
    	return CLibrary.INSTANCE.clcSesGetBooleanValue(hObj, key);
    }
    
    /**
     * The date goes as an int with no conversion in Java.
     */
    public void sesSetDateValue(String key,int value){
    	CLibrary.INSTANCE.clcSesSetDateValue(hObj, key, value);
    }
    
    public int sesGetDateValue(String key){
    	return CLibrary.INSTANCE.clcSesGetDateValue(hObj, key);
    }
    
    /**
     * Cards are identified by a tag string in storeCard, loadCard and deleteCard. Each returns the
     * native boolean.
     */
    public boolean storeCard(String tag){
    	return CLibrary.INSTANCE.clcStoreCard(hObj, tag);
    }
    
    public boolean loadCard(String tag){
    	return CLibrary.INSTANCE.clcLoadCard(hObj, tag);
    }
    
    public boolean deleteCard(String tag){
    	return CLibrary.INSTANCE.clcDeleteCard(hObj, tag);
    }
    
    /**
     * Passes the tag string on with the handle. getTag reads a String back through its own call.
     */
    public void setTag(String tag){
    	CLibrary.INSTANCE.clcSetTag(hObj, tag);
    }
    
    public String getTag(){
    	return CLibrary.INSTANCE.clcGetTag(hObj);
    }
            
    /**
     * The account number, amount and refund flag are passed directly. The PIN block, DUKPT value
     * and key pointer are then read with the three pinpadGet calls.
     */
    public boolean pinpadRequestEntry(String accountNum,int amount,boolean isRefund){
    	return CLibrary.INSTANCE.clcPinpadRequestEntry(hObj, accountNum, amount, isRefund);
    }
    
    public String pinpadGetPINBlock(){
    	return CLibrary.INSTANCE.clcPinpadGetPINBlock(hObj);
    }
    
    public String pinpadGetDUKPTValue(){
    	return CLibrary.INSTANCE.clcPinpadGetDUKPTValue(hObj);
    }
    
    public String pinpadGetKeyPointer(){
    	return CLibrary.INSTANCE.clcPinpadGetKeyPointer(hObj);
    }
    
    public boolean pinpadShowDone(){
    	return CLibrary.INSTANCE.clcPinpadShowDone(hObj);
    }
    
    /**
     * Returns a short count. Indexes passed to getMerchantListData and getMerchantInfo are shorts
     * too.
     */
    public short getMerchantListCount(){
    	return CLibrary.INSTANCE.clcGetMerchantListCount(hObj);
    }
    
    public short getMerchantListData(short index){
    	return CLibrary.INSTANCE.clcGetMerchantListData(hObj, index);
    }
    
    /**
     * Passes the shared c. The returned String comes from the native return value, and c
     * afterwards holds the library's writes.
     */
    public String getMerchantInfo(short merchantIndex){
    	return CLibrary.INSTANCE.clcGetMerchantInfo(hObj, merchantIndex, c);
    }
    
    /**
     * Passes the shared fixed-size c, whereas copyRushApprovalTransIdString allocates a new array
     * sized to the length the library reports.
     */
    public String getRushApprovalTransIdString(){
    	return CLibrary.INSTANCE.clcGetRushApprovalTransIdString(hObj, c);
    }
    
    /**
     * This is a two-call protocol. The first call passes no buffer, and its result is taken as the
     * length. The second call fills a char[] of that length, read back as encryptData does.
     */
    public String copyRushApprovalTransIdString(){
    	// a null buffer asks the library for the required length
    	int lRushApprovalTransIdStringLength = CLibrary.INSTANCE.clcCopyRushApprovalTransIdString(hObj, null);
    	// A length of 0 or less skips the second call, so a result of 0 returns "" without
    	// allocating.
    	if (lRushApprovalTransIdStringLength > 0){
    		// Sized exactly to the reported length. If that length counts a terminating NUL,
    		// Native.toString stops there. If it does not, the whole array becomes the string, so
    		// a length of 12 gives at most 12 chars.
    		char[] strBuffer = new char[lRushApprovalTransIdStringLength];
    		// The int returned by this second call is not used; the text comes from the buffer.
    		CLibrary.INSTANCE.clcCopyRushApprovalTransIdString(hObj, strBuffer);
    		
    		return Native.toString(strBuffer);
    	}
    	
    	return "";
    }
    
    /**
     * The card type is a short. Like the other buffer getters, it passes c and returns the native
     * String.
     */
    public String getProcessorName(short cardType){
    	return CLibrary.INSTANCE.clcGetProcessorName(hObj, cardType, c);
    }

    /**
     * Takes the transId as an int and returns the native boolean.
     */
    public boolean realAuth(int transId){
    	return CLibrary.INSTANCE.clcRealAuth(hObj, transId);
    }
    
    /**
     * The result is read from the shared buffer c with Native.toString, which stops at the first
     * NUL char or at the end of the array. When clcEncryptData returns false, the result is an
     * empty string, not whatever c held before.
     */
    public String encryptData(String sKey,String sInput){
    	if (!CLibrary.INSTANCE.clcEncryptData(hObj, sKey, sInput, c)){
    		return "";
    	}
    	
    	return Native.toString(c);
    }
    
    /**
     * Reads the result the same way as encryptData: what the native call leaves in the shared
     * buffer c, up to the first NUL char or the end of the array, or an empty string when
     * clcDecryptData returns false.
     */
    public String decryptData(String sKey,String sInput){
    	if (!CLibrary.INSTANCE.clcDecryptData(hObj, sKey, sInput, c)){
    		return "";
    	}
    	
    	return Native.toString(c);
    }
    
    /**
     * Takes an int amount, passed on unchanged like the other amount setters.
     */
    public void setMoneyAmount(int MoneyAmount){
    	CLibrary.INSTANCE.clcSetMoneyAmount(hObj, MoneyAmount);
    }

    /**
     * SKU goes as text, while units and promo code go as ints.
     */
    public void setSKU(String SKU){
    	CLibrary.INSTANCE.clcSetSKU(hObj, SKU);
    }
    
    public void setUnits(int Units){
    	CLibrary.INSTANCE.clcSetUnits(hObj, Units);
    }
    
    public void setPromoCode(int PromoCode){
    	CLibrary.INSTANCE.clcSetPromoCode(hObj, PromoCode);
    }
    
    /**
     * Both return the library's int unchanged.
     */
    public int redemption(){
    	return CLibrary.INSTANCE.clcRedemption(hObj);
    }
    
    public int issuance(){
    	return CLibrary.INSTANCE.clcIssuance(hObj);
    }
    
    /**
     * Reads the native boolean for the handle.
     */
    public boolean getServerInitResult(){
    	return CLibrary.INSTANCE.clcGetServerInitResult(hObj);
    }
    
    /**
     * The long result is returned as is, with no narrowing to int.
     */
    public long getServerInitErrorCode(){
    	return CLibrary.INSTANCE.clcGetServerInitErrorCode(hObj);
    }
    
    public String getServerInitErrorMessage(short cardType){
    	return CLibrary.INSTANCE.clcGetServerInitErrorMessage(hObj);
    }
    
    /**
     * Returns only a boolean. The totals, counts and id strings below are read with their own
     * calls.
     */
    public boolean getJournalInfo(){
    	return CLibrary.INSTANCE.clcGetJournalInfo(hObj);
    }
    
    /**
     * Totals and counts come back as ints, and the id lists as Strings copied from the native
     * return.
     */
    public int getUnFinalizedTotal(){
    	return CLibrary.INSTANCE.clcGetUnFinalizedTotal(hObj);
    }
    
    public int getFinalizedTotal(){
    	return CLibrary.INSTANCE.clcGetFinalizedTotal(hObj);
    }
    
    public int getUnFinalizedCount(){
    	return CLibrary.INSTANCE.clcGetUnFinalizedCount(hObj);
    }
    
    public int getFinalizedCount(){
    	return CLibrary.INSTANCE.clcGetFinalizedCount(hObj);
    }
    
    public String getUnFinalizedTransIdString(){
    	return CLibrary.INSTANCE.clcGetUnFinalizedTransIdString(hObj);
    }
    
    public String getFinalizedTransIdString(){
    	return CLibrary.INSTANCE.clcGetFinalizedTransIdString(hObj);
    }
    
    public void setOperatorName(String operatorName){
    	CLibrary.INSTANCE.clcSetOperatorName(hObj, operatorName);
    }
    
    public void setTableNumString(String tableNumString){
    	CLibrary.INSTANCE.clcSetTableNumString(hObj, tableNumString);
    }
    
    /**
     * Passes the station id as a string, whereas setStationId passes a short.
     */
    public void setStaionIdString(String stationIdString){
    	CLibrary.INSTANCE.clcSetStationIdString(hObj, stationIdString);
    }
    
    public void setInvoiceNum(String invoiceNum){
    	CLibrary.INSTANCE.clcSetInvoiceNum(hObj, invoiceNum);
    }
    
    public void setStoreCardAfterTrans(boolean bStoreCard){
    	CLibrary.INSTANCE.clcSetStoreCardAfterTrans(hObj, bStoreCard);	
    }
    
    public boolean getCanForce(){
    	return CLibrary.INSTANCE.clcGetCanForce(hObj);
    }
    
    public boolean getIsPrepaid(){
    	return CLibrary.INSTANCE.clcGetIsPrepaid(hObj);
    }
    
    /**
     * The ui methods take nothing but the handle and return the native boolean through JNA's int
     * mapping.
     */
    public boolean uiStoreCard(){
    	return CLibrary.INSTANCE.clcUIStoreCard(hObj);
    }
    
    public boolean uiAuth(){
    	return CLibrary.INSTANCE.clcUIAuth(hObj);
    }
    
    public boolean uiSale(){
    	return CLibrary.INSTANCE.clcUISale(hObj);
    }
    
    public boolean uiCredit(){
    	return CLibrary.INSTANCE.clcUICredit(hObj);
    }
    
    public boolean uiAddTip(){
    	return CLibrary.INSTANCE.clcUIAddTip(hObj);
    }
    
    public boolean uiVoid(){
    	return CLibrary.INSTANCE.clcUIVoid(hObj);
    }
    
    public boolean uiActivate(){
    	return CLibrary.INSTANCE.clcUIActivate(hObj);
    }
    
    public boolean uiDeactivate(){
    	return CLibrary.INSTANCE.clcUIDeactivate(hObj);
    }
    
    public boolean uiAdjustBalance(){
    	return CLibrary.INSTANCE.clcUIAdjustBalance(hObj);
    }
    
    public boolean uiInquire(){
    	return CLibrary.INSTANCE.clcUIInquire(hObj);
    }
    
    public boolean uiAccountActivity(){
    	return CLibrary.INSTANCE.clcUIAccountActivity(hObj);
    }
    
    /**
     * The flag is passed as a JNA boolean.
     */
    public void setNonTaxable(boolean bNonTaxable){
    	CLibrary.INSTANCE.clcSetNonTaxable(hObj, bNonTaxable);
    }
    
    public void setPosTraceNum(String TraceNum){
    	CLibrary.INSTANCE.clcSetPosTraceNum(hObj, TraceNum);
    }
    
    public String getPosTraceNum(){
    	return CLibrary.INSTANCE.clcGetPosTraceNum(hObj);
    }
    
    public String getHolderName(){
    	return CLibrary.INSTANCE.clcGetHolderName(hObj);
    }
    
    /**
     * Returns the native String result, copied by JNA, or null if the library returns a null
     * pointer.
     */
    public String resetTransData(){
    	return CLibrary.INSTANCE.clcResetTransData(hObj);
    }
    
    /**
     * The key goes as a C string and the value as a JNA boolean. The setter returns a String and
     * the getter a boolean.
     */
    public String UISetIniField(String lpszKey,boolean bValue){
    	return CLibrary.INSTANCE.clcUISetIniField(hObj, lpszKey, bValue);
    }
    
    public boolean UIGetIniField(String lpszkey){
    	return CLibrary.INSTANCE.clcUIGetIniField(hObj, lpszkey);
    }
    
    public void setAVSResultCode(String szResultCode){
    	CLibrary.INSTANCE.clcSetAVSResultCode(hObj, szResultCode);
    }
    
    public String getAVSResultCode(){
    	return CLibrary.INSTANCE.clcGetAVSResultCode(hObj);
    }
    
    /**
     * The native result is a short, widened to int here with no change of value, so -1 stays -1
     * and 300 stays 300.
     */
    public int getPreviousBatchCardClassTypeCount(short CardClassType){
    	return CLibrary.INSTANCE.clcGetPreviousBatchCardClassTypeCount(hObj, CardClassType);
    }
    
    /**
     * The card number goes to the library as a C string, and the result is a String copied back.
     */
    public String searchCard(String CardNumber){
    	return CLibrary.INSTANCE.clcSearchCard(hObj, CardNumber);
    }
    
    public String UISearchCard(){
    	return CLibrary.INSTANCE.clcUISearchCard(hObj);
    }
    
    /**
     * The native short is widened to int, and values keep their sign.
     */
    public int getSecurityExpDays(String User){
    	return CLibrary.INSTANCE.clcGetSecurityExpDays(hObj, User);
    }
    
    /**
     * The lane id is passed as text with the handle.
     */
    public void SetLaneID(String LaneID){
    	CLibrary.INSTANCE.clcSetLaneID(hObj, LaneID);
    }
    
    public static void main(String arg[]){
    	// Running this class loads the library and obtains a handle under the default names.
    	ClcApi api = new ClcApi();
    	// Calls clcGetClientName once through the new handle.
    	api.getClientName();
    }
    
}
