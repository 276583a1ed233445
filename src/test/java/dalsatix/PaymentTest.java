/*
 * Drives a ClcApi session through card data parsing, amount, order and customer fields, payments
 * and their refusals, changes to open payments, the journal file and batch settlement. Fields set
 * on the instance stay set until resetTransData, so each call works on whatever earlier lines
 * left. Results are read back through getters such as getTransId, getTotalAmount and getErrText.
 * Journal and batch checks compare against counts read at the start or after a first batch(),
 * because earlier tests leave entries behind.
 */
package dalsatix;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Card and order data, payments, adjustments, the journal and batches. The journal and batches
 * belong to the process, so each test has its own accounts, invoice ids and card types.
 */
public class PaymentTest {
	
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    
    private ClcApi api = new ClcApi("CLI0201", "SVR0201");
    
    @After
    public void close(){
    	api.term();
    }
    
    /**
     * Resets first so no field from an earlier call carries into the sale; returns the sale's id,
     * or 0 when the sale is refused.
     */
    private int pay(String account, int amount){
    	api.resetTransData();
    	api.setAccountNum(account);
    	api.setAmount(amount);
    	return api.sale();
    }
    
    @Test
    public void readsCardData(){
    	// Track 1 data: trailing spaces in the name field are trimmed, and the expiry reads as
    	// YYMM, here 2905.
    	api.setTrackData("%B4000010000000018^MORGAN/LEE   ^2905101?");
    	assertEquals("4000010000000018", api.getAccountNum());
    	assertEquals("MORGAN/LEE", api.getHolderName());
    	assertEquals(2905, api.getExpDate());
    	// Track 2 data: the expiry follows the '=' and splits into year 30 and month 11.
    	api.setTrackData(";5100020000000014=3011101?");
    	assertEquals("5100020000000014", api.getAccountNum());
    	assertEquals(30, api.getExpYear());
    	assertEquals(11, api.getExpMonth());
    	assertEquals(5, api.getCardType());
    	assertEquals("MC", api.getCardCode());
    	assertFalse(api.getIsTestAccount());
    	api.setAccountNum("4111111111111111");
    	assertTrue(api.getIsTestAccount());
    	
    	api.setExpDate((short)2704);
    	assertEquals(27, api.getExpYear());
    	// setExpDate2 combines its arguments as year * 100 + month: 28 * 100 + 6 = 2806.
    	api.setExpDate2((short)28, (short)6);
    	assertEquals(2806, api.getExpDate());
    	api.setExpYear((short)31);
    	api.setExpMonth((short)1);
    	assertEquals(3101, api.getExpDate());
    	
    	api.setCVCNum((short)737);
    	api.setAVSData("1 Quay Street");
    	api.setAccountType((short)2);
    	api.setPINBlock("0412AC89ABCDEF67");
    	api.setMACData("MACDATA0201");
    	api.setPosTraceNum("PT0201");
    	api.setAVSResultCode("Y");
    	assertEquals(737, api.getCVCNum());
    	assertEquals(2, api.getAccountType());
    	assertEquals("0412AC89ABCDEF67", api.getPINBlock());
    	assertEquals("MACDATA0201", api.getMACData());
    	assertEquals("PT0201", api.getPosTraceNum());
    	assertEquals("Y", api.getAVSResultCode());
    	// With only street data set, the AVS result stays false until a zip is given.
    	assertFalse(api.getAVSResult());
    	assertEquals("AVS zip is missing", api.getAVSMessage());
    	api.setAVSZip("02110");
    	assertEquals("02110", api.getAVSZip());
    	assertEquals("1 Quay Street", api.getAVSData());
    	assertTrue(api.getAVSResult());
    }
    
    @Test
    public void keepsAmountsOrderAndCustomer(){
    	api.setAmount(1000);
    	api.setTip(150);
    	api.setTaxAmount(80);
    	api.setCashBackAmount(2000);
    	api.setSurchargeAmount(25);
    	// The total sums all five parts: 1000 + 150 + 80 + 2000 + 25 = 3255.
    	assertEquals(3255, api.getTotalAmount());
    	api.addProductId((short)1, (short)2, "SKU-A");
    	api.addProductId((short)3, (short)1, "SKU-B");
    	// Each added product becomes three colon-separated fields, with entries joined by
    	// semicolons; setProductIds replaces the whole list.
    	assertEquals("1:2:SKU-A;3:1:SKU-B", api.getProductIds());
    	api.setProductIds("9:9:SKU-C");
    	assertEquals("9:9:SKU-C", api.getProductIds());
    	
    	String[] customer = {"Quinn", "Avery", "7 Dock Road", "Salem", "MA", "US", "01970", "555-0102"};
    	api.setCustomerLastName(customer[0]);
    	api.setCustomerFirstName(customer[1]);
    	api.setCustomerAddress(customer[2]);
    	api.setCustomerCity(customer[3]);
    	api.setCustomerState(customer[4]);
    	api.setCustomerCountry(customer[5]);
    	api.setCustomerZipCode(customer[6]);
    	api.setCustomerPhoneNumber(customer[7]);
    	assertArrayEquals(customer, new String[]{api.getCustomerLastName(), api.getCustomerFirstName(),
    			api.getCustomerAddress(), api.getCustomerCity(), api.getCustomerState(),
    			api.getCustomerCountry(), api.getCustomerZipCode(), api.getCustomerPhoneNumber()});
    	
    	api.setAccountNum("4000020000000017");
    	api.setMerchantIndex((short)1);
    	// resetTransData returns an empty string and clears card, amount and customer fields,
    	// while the merchant index and client name survive.
    	assertEquals("", api.resetTransData());
    	assertEquals("", api.getAccountNum());
    	assertEquals(0, api.getTotalAmount());
    	assertEquals("", api.getCustomerCity());
    	assertEquals(1, api.getMerchantIndex());
    	assertEquals("CLI0201", api.getClientName());
    }
    
    @Test
    public void runsPayments(){
    	int sale = pay("4000030000000016", 1200);
    	assertTrue(sale > 0);
    	assertEquals(sale, api.getTransId());
    	// The auth code is 'A' plus the id zero-padded to six digits, so id 42 gives A000042 and
    	// trace number 000042.
    	assertEquals(String.format("A%06d", sale), api.getAuthCode());
    	assertEquals(String.format("%06d", sale), api.getTraceNumber());
    	assertEquals(1, api.getTransType());
    	// The auth date is today as a yyyymmdd integer, and the auth time is an hhmmss value below
    	// 240000.
    	assertEquals(Integer.parseInt(java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE)), api.getAuthDate());
    	assertTrue(api.getAuthTime() >= 0 && api.getAuthTime() < 240000);
    	assertTrue(api.getSeqNum() > 0);
    	assertTrue(api.getTransactionResult());
    	assertTrue(api.isLastTransactionSuccessful());
    	assertEquals("", api.getErrText());
    	assertEquals(0, api.getErrStage());
    	
    	assertTrue(api.auth() > sale);
    	assertEquals(2, api.getTransType());
    	assertTrue(api.preAuth());
    	assertEquals(3, api.getTransType());
    	assertTrue(api.credit() > 0);
    	assertEquals(4, api.getTransType());
    	api.setAuthCode("PH0201");
    	assertTrue(api.force() > 0);
    	assertEquals(5, api.getTransType());
    	assertEquals("PH0201", api.getAuthCode());
    }
    
    @Test
    public void refusesPaymentsItCannotMake(){
    	// Missing input is refused at stage 1 and an offline server at stage 2; each refusal
    	// returns 0.
    	assertEquals(0, pay("", 500));
    	assertEquals("Account number is missing", api.getErrText());
    	assertEquals(1, api.getErrStage());
    	assertEquals(0, pay("4000040000000015", 0));
    	assertEquals("Amount is missing", api.getErrText());
    	api.setAmount(500);
    	assertEquals(0, api.force());
    	assertEquals("Auth code is missing", api.getErrText());
    	assertFalse(api.isLastTransactionSuccessful());
    	
    	// An empty server name makes the server count as offline, and the refused sale may then be
    	// retried or forced.
    	api.setServerName("");
    	assertEquals(0, api.sale());
    	assertEquals("Server is offline", api.getErrText());
    	assertEquals(2, api.getErrStage());
    	assertTrue(api.getCanRetry());
    	assertTrue(api.getCanForce());
    	
    	// With the offline flag set, the sale still returns an id but has no auth code, and the id
    	// joins the comma-separated rush approval list.
    	api.setOfflineFlag();
    	assertTrue(api.getOfflineFlag());
    	int rush = api.sale();
    	assertTrue(rush > 0);
    	assertEquals("", api.getAuthCode());
    	// Wrapping both the list and the id in commas matches whole ids only, so id 12 doesn't
    	// match 112.
    	assertTrue(("," + api.getRushApprovalTransIdString() + ",").contains("," + rush + ","));
    	assertEquals(api.getRushApprovalTransIdString(), api.copyRushApprovalTransIdString());
    	// realAuth fails while offline; once the server is back it gets an auth code and drops the
    	// id from the list.
    	assertFalse(api.realAuth(rush));
    	api.setServerName("SVR0201");
    	assertTrue(api.realAuth(rush));
    	assertEquals(String.format("A%06d", rush), api.getAuthCode());
    	assertFalse(("," + api.getRushApprovalTransIdString() + ",").contains("," + rush + ","));
    	
    	api.term();
    	assertEquals("", api.copyRushApprovalTransIdString());
    }
    
    @Test
    public void adjustsOpenPayments(){
    	int sale = pay("4000050000000014", 1000);
    	// edit sets tip and amount: 100 + 900 = 1000.
    	assertTrue(api.edit(sale, 100, 900));
    	assertEquals(1000, api.getTotalAmount());
    	// addTip replaces the tip and keeps the 900 amount, giving 900 + 200 = 1100; addTip2 also
    	// replaces the amount, giving 800 + 50 = 850.
    	assertTrue(api.addTip(sale, 200));
    	assertEquals(1100, api.getTotalAmount());
    	assertTrue(api.addTip2(sale, 50, 800));
    	assertEquals(850, api.getTotalAmount());
    	assertTrue(api.voidTransaction(sale));
    	assertFalse(api.voidTransaction(sale));
    	assertEquals("Transaction is voided", api.getErrText());
    	assertFalse(api.addTip(0, 10));
    	assertEquals("Unknown TransId", api.getErrText());
    	
    	int auth = api.auth();
    	assertTrue(api.reAuth(auth, 1300));
    	assertEquals(1300, api.getAmount());
    	// Finalizing sets tip and amount, 1250 + 120 = 1370, and closes the auth, so a later
    	// reAuth is refused.
    	assertTrue(api.finalizeTransaction(auth, 120, 1250));
    	assertEquals(1370, api.getTotalAmount());
    	assertFalse(api.reAuth(auth, 1400));
    	assertEquals("Transaction is not an open auth", api.getErrText());
    }
    
    @Test
    public void keepsTheJournal() throws Exception {
    	// These are read before this test's calls so later checks compare only the increase, as
    	// the journal also holds other tests' entries.
    	api.getJournalInfo();
    	int finalized = api.getFinalizedCount(), unfinalized = api.getUnFinalizedCount();
    	int finalizedTotal = api.getFinalizedTotal(), unfinalizedTotal = api.getUnFinalizedTotal();
    	
    	api.setJournalDir(folder.getRoot().getPath());
    	api.SetLaneID("L0201");
    	api.setOperatorName("Ann");
    	api.setStaionIdString("ST-0201");
    	api.setAccountNum("4000060000000013");
    	api.setAmount(700);
    	api.setInvoiceId(20201);
    	api.setInvoiceNum("INV-20201");
    	api.setTableNumString("T-12");
    	api.setCheckInDate(20261201);
    	api.setRoomRate(15000);
    	api.setRefundOrgTransTraceNum("RT0201");
    	api.setNonTaxable(true);
    	// None of these fields are reset below, so every transaction that follows carries invoice
    	// id 20201 and the same extras; only the amount changes, to 200 for the credit and the
    	// voided sale.
    	api.setIsReturnFlag();
    	int first = api.sale();
    	int second = api.sale();
    	int auth = api.auth();
    	api.setAmount(200);
    	int credit = api.credit();
    	int voided = api.sale();
    	api.voidTransaction(voided);
    	
    	// Six lines, one per call from the first sale through the void, and the void's line
    	// carries Voided=1.
    	List<String> lines = Files.readAllLines(Path.of(folder.getRoot().getPath(), "journal.txt"));
    	assertEquals(6, lines.size());
    	// Fields are tab-separated name=value pairs; padding the line with tabs makes each check
    	// match a whole field.
    	for (String field : new String[]{"TransId=" + first, "LaneID=L0201", "OperatorName=Ann", "StationIdString=ST-0201",
    			"InvoiceNum=INV-20201", "TableNumString=T-12", "CheckInDate=20261201", "RoomRate=15000",
    			"RefundOrgTransTraceNum=RT0201", "NonTaxable=1", "IsReturn=1"})
    		assertTrue(field, ("\t" + lines.get(0) + "\t").contains("\t" + field + "\t"));
    	assertTrue(lines.get(5).contains("\tVoided=1\t"));
    	
    	assertTrue(api.getJournalInfo());
    	// The two sales and the credit are finalized, with the credit subtracting: 700 + 700 -
    	// 200. The voided sale counts nowhere, and the 700 auth is the one new unfinalized entry.
    	assertEquals(finalized + 3, api.getFinalizedCount());
    	assertEquals(finalizedTotal + 700 + 700 - 200, api.getFinalizedTotal());
    	assertEquals(unfinalized + 1, api.getUnFinalizedCount());
    	assertEquals(unfinalizedTotal + 700, api.getUnFinalizedTotal());
    	assertTrue(api.getFinalizedTransIdString().endsWith(first + "," + second + "," + credit));
    	assertTrue(api.getUnFinalizedTransIdString().endsWith("," + auth) || api.getUnFinalizedTransIdString().equals("" + auth));
    	
    	// With true the search starts at the first match; with false it goes on past the last hit,
    	// so the two false calls reach the second sale and then the auth.
    	assertEquals(first, api.findTransIdByInvoiceId(20201, true));
    	assertEquals(second, api.findTransIdByInvoiceId(20201, false));
    	assertEquals(auth, api.findTransIdByInvoiceId(20201, false));
    	api.resetTransData();
    	// Loading refills the card fields; with the flag false the same open entry is not found.
    	assertTrue(api.loadTransactionByTransId(second, true));
    	assertEquals("4000060000000013", api.getAccountNum());
    	assertEquals(second, api.getTransId());
    	assertFalse(api.loadTransactionByTransId(second, false));
    }
    
    @Test
    public void settlesBatches(){
    	// Settles whatever earlier tests left open, so the card type counts and totals below hold
    	// only this test's entries.
    	api.batch();
    	int first = pay("7000010000000010", 1000);
    	int second = pay("7000010000000010", 500);
    	int voided = pay("7000010000000010", 300);
    	api.voidTransaction(voided);
    	// The credit and auth below reuse this account number, so both fall under card type 8.
    	pay("8000010000000019", 2000);
    	api.setAmount(300);
    	api.credit();
    	api.setAmount(400);
    	int auth = api.auth();
    	
    	// Type 7 totals 1000 + 500, leaving out the voided 300; type 8 totals 2000 - 300 for the
    	// credit, leaving out the 400 auth.
    	assertEquals(2, api.getBatchCardTypeCount());
    	assertEquals(7, api.getBatchCardType((short)0));
    	assertEquals(8, api.getBatchCardType((short)1));
    	assertEquals(1500, api.getBatchTotal((short)7));
    	assertEquals(1700, api.getBatchTotal((short)8));
    	
    	assertTrue(api.markAllSelected(false));
    	assertTrue(api.markSelected(first, true));
    	// Only the selected sale settles: 1000 moves to the previous batch and 500 stays open.
    	assertTrue(api.batch2((short)7, true));
    	assertEquals(1000, api.getPreviousBatchTotal((short)7));
    	assertEquals(1, api.getPreviousBatchCardClassTypeCount((short)7));
    	assertEquals(500, api.getBatchTotal((short)7));
    	assertTrue(api.loadTransactionByTransId(first, false));
    	
    	api.setAccountNum("7000010000000010");
    	// Sets type 7's batch number to 40; settling that type moves it to 41.
    	api.setBatchNum((short)7, (short)40);
    	assertEquals(40, api.getBatchNum());
    	assertTrue(api.BatchByCardTypeOnly((short)7));
    	assertEquals(41, api.getBatchNum());
    	assertFalse(api.loadTransactionByTransId(voided, false));
    	
    	assertTrue(api.MarkSelectedByCardType((short)8, true));
    	assertFalse(api.MarkSelectedByCardType((short)9, true));
    	assertTrue(api.batch());
    	// Type 8 settles its sale and credit as 2 entries totalling 1700.
    	assertEquals(1700, api.getPreviousBatchTotal((short)8));
    	assertEquals(2, api.getPreviousBatchCardClassTypeCount((short)8));
    	assertFalse(api.batch());
    	assertEquals("Nothing to settle", api.getErrText());
    	assertTrue(api.loadTransactionByTransId(auth, true));
    	assertEquals(0, api.getBatchCardTypeCount());
    }
}
