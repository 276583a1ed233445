/*
 * Checks how a ClcApi session opens, holds and ends, and how its settings, host configuration,
 * merchant list, server link and named session values read back. Each test works on one instance
 * made with fixed client and server names. term ends a session: afterwards calls give empty or
 * zero results, and init can open a new session.
 */
package dalsatix;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/**
 * Sessions, settings, host data (stubs/clcapiw2.ini), server link and session values.
 */
public class SessionTest {
	
    private ClcApi api = new ClcApi("CLI0101", "SVR0101");
    
    @After
    public void close(){
    	api.term();
    }
    
    @Test
    public void opensAndClosesSessions(){
    	// The no-argument constructor opens a session with default client and server names.
    	ClcApi plain = new ClcApi();
    	assertEquals("CLI0001", plain.getClientName());
    	assertEquals("SVR0001", plain.getServerName());
    	// test echoes its argument while the session is open and returns 0 after term.
    	assertEquals(7, plain.test(7));
    	// Instance ids grow with each new session, so the later session has the larger id.
    	assertTrue(plain.getInstanceId() > api.getInstanceId());
    	assertTrue(plain.getVersion() > 0);
    	plain.term();
    	assertEquals(0, plain.test(7));
    	assertEquals("", plain.getClientName());
    	
    	ClcApi distributional = new ClcApi("CLI0102", "SVR0102", true);
    	assertEquals("CLI0102", distributional.getClientName());
    	distributional.term();
    	ClcApi.main(new String[0]);
    }
    
    @Test
    public void initKeepsTheHandleUntilTerm(){
    	int first = api.getInstanceId();
    	// Both inits are ignored while a session is open, so the name and instance id stay those
    	// set by the constructor.
    	api.init("CLI0103", "SVR0103");
    	api.init2("CLI0104", "SVR0104", false);
    	assertEquals("CLI0101", api.getClientName());
    	assertEquals(first, api.getInstanceId());
    	api.setTimeout(90);
    	
    	api.term();
    	// After term, init2 opens a new session with a larger id, and the timeout of 90 set before
    	// term reads back as 0.
    	api.init2("CLI0104", "SVR0104", false);
    	assertEquals("CLI0104", api.getClientName());
    	assertTrue(api.getInstanceId() > first);
    	assertEquals(0, api.getTimeout());
    }
    
    @Test
    public void setsAndReadsSettings(){
    	api.setClientName("CLI0105");
    	api.setServerName("SVR0105");
    	api.setJournalDir("/tmp/jor");
    	api.setMessageDir("/tmp/msg");
    	api.setLogDir("/tmp/log");
    	api.setLogLevel((short)3);
    	api.setStationId((short)12);
    	api.setTimeout(45);
    	api.setMerchantIndex((short)1);
    	api.setOperatorId((short)31);
    	api.setTableNum((short)8);
    	api.setGuestCount((short)4);
    	api.setPaymentType((short)2);
    	api.setInvoiceId(90017);
    	assertEquals("CLI0105", api.getClientName());
    	assertEquals("SVR0105", api.getServerName());
    	assertEquals("/tmp/jor", api.getJournalDir());
    	assertEquals("/tmp/msg", api.getMessageDir());
    	assertEquals("/tmp/log", api.getLogDir());
    	assertEquals(3, api.getLogLevel());
    	assertEquals(12, api.getStationId());
    	assertEquals(45, api.getTimeout());
    	assertEquals(1, api.getMerchantIndex());
    	assertEquals(31, api.getOperatorId());
    	assertEquals(8, api.getTableNum());
    	assertEquals(4, api.getGuestCount());
    	assertEquals(2, api.getPaymentType());
    	assertEquals(90017, api.getInvoiceId());
    }
    
    @Test
    public void readsHostData(){
    	// The merchant id follows the merchant index, so indexes 0 and 1 give different ids.
    	assertEquals("M1000417", api.getMerchantId());
    	api.setMerchantIndex((short)1);
    	assertEquals("M1000418", api.getMerchantId());
    	assertEquals(2, api.getScanType());
    	assertTrue(api.getIsTestMode());
    	assertEquals("USD", api.getParam("Currency"));
    	// An absent parameter reads as an empty string.
    	assertEquals("", api.getParam("Language"));
    	assertTrue(api.getConfigboolean((short)1));
    	assertFalse(api.getConfigboolean((short)2));
    	assertEquals(45, api.getConfigInteger((short)2));
    	assertEquals("Thank you for your visit", api.getConfigString((short)3));
    	assertEquals("mk7Q2x", api.getMACKey());
    	assertEquals("fk3Z9w", api.getFieldKey());
    	assertEquals("pk5R1v", api.getPINKey());
    	
    	java.time.LocalDate today = java.time.LocalDate.now();
    	// Security expiry for a name is the number of days from today to its expiry date, negative
    	// once that date has passed; an unknown name gives -1.
    	assertEquals(today.until(java.time.LocalDate.of(2099, 12, 31), java.time.temporal.ChronoUnit.DAYS), api.getSecurityExpDays("manager"));
    	assertEquals(today.until(java.time.LocalDate.of(2026, 1, 1), java.time.temporal.ChronoUnit.DAYS), api.getSecurityExpDays("clerk"));
    	assertEquals(-1, api.getSecurityExpDays("guest"));
    	
    	// UISetIniField returns the field's previous value: empty while unset, then "1" after it
    	// was set true.
    	assertEquals("", api.UISetIniField("ShowTip0101", true));
    	assertTrue(api.UIGetIniField("ShowTip0101"));
    	assertEquals("1", api.UISetIniField("ShowTip0101", false));
    	assertFalse(api.UIGetIniField("ShowTip0101"));
    	assertFalse(api.UIGetIniField("ShowTip0102"));
    }
    
    @Test
    public void listsMerchants(){
    	assertEquals(2, api.getMerchantListCount());
    	assertEquals(418, api.getMerchantListData((short)1));
    	assertEquals("Harbour Cafe, 12 Quay Street", api.getMerchantInfo((short)0));
    	// Index 2 is past the two merchants, so the info is empty.
    	assertEquals("", api.getMerchantInfo((short)2));
    	assertEquals("Atlantic Card Services", api.getProcessorName((short)5));
    }
    
    @Test
    public void linksToTheServer(){
    	assertTrue(api.isServerOnline());
    	assertTrue(api.ensureServerOnline());
    	assertTrue(api.getServerInitResult());
    	assertEquals(0, api.getServerInitErrorCode());
    	assertEquals("", api.getServerInitErrorMessage((short)0));
    	assertEquals(1, api.dial());
    	assertEquals(2, api.download());
    	api.retrieveInfo();
    	
    	// An empty server name fails server init with code 1 and a message, and the session
    	// reports itself offline.
    	ClcApi offline = new ClcApi("CLI0106", "");
    	assertFalse(offline.isServerOnline());
    	assertFalse(offline.getServerInitResult());
    	assertEquals(1, offline.getServerInitErrorCode());
    	assertEquals("No server name", offline.getServerInitErrorMessage((short)0));
    	// Offline, dial and download return 0 rather than the 1 and 2 seen online.
    	assertEquals(0, offline.dial());
    	assertEquals(0, offline.download());
    	offline.term();
    }
    
    @Test
    public void keepsSessionValues(){
    	// sesSetValue stores a string, which sesGetStringValue reads back.
    	api.sesSetValue("Clerk", "Ann");
    	api.sesSetStringValue("Shift", "late");
    	api.sesSetIntegerValue("Drawer", 3);
    	api.sesSetBooleanValue("Training", true);
    	api.sesSetDateValue("Opened", 20261217);
    	assertEquals("Ann", api.sesGetStringValue("Clerk"));
    	assertEquals("late", api.sesGetStringValue("Shift"));
    	assertEquals(3, api.sesGetIntegerValue("Drawer"));
    	assertTrue(api.sesGetBooleanValue("Training"));
    	assertEquals(20261217, api.sesGetDateValue("Opened"));
    	// Unknown keys read as the type's empty value: "", 0 or false.
    	assertEquals("", api.sesGetStringValue("Closed"));
    	assertEquals(0, api.sesGetIntegerValue("Closed"));
    	assertFalse(api.sesGetBooleanValue("Closed"));
    	
    	// The test request comes back unchanged as the response.
    	api.setTestRequest("PING 0101");
    	assertEquals("PING 0101", api.getTestResponse());
    }
}
