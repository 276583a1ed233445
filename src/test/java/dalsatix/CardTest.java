/*
 * Exercises a ClcApi session's card features: gift card balances, loyalty points, cards stored by
 * tag, the PIN pad, key-based encryption and the dialog calls. Each test sets fields on the
 * instance before a call and reads results through getters. A refused call returns 0 or false and
 * leaves its reason in getErrText, and close() ends the session with term.
 */
package dalsatix;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/**
 * Gift cards, loyalty, stored cards, the PIN pad, encryption and the library's dialogs. Cards and
 * tags belong to the process, so each test has its own.
 */
public class CardTest {
	
    /**
     * Each test gets its own instance, since JUnit builds a new CardTest per test method.
     */
    private ClcApi api = new ClcApi("CLI0301", "SVR0301");
    
    @After
    public void close(){
    	api.term();
    }
    
    @Test
    public void runsGiftCards(){
    	api.setAccountNum("6000010000000011");
    	api.setAmount(5000);
    	assertTrue(api.activate() > 0);
    	assertEquals(5000, api.getBalanceAmount());
    	assertTrue(api.getIsPrepaid());
    	assertEquals(0, api.activate());
    	assertEquals("Card is already active", api.getErrText());
    	api.setAmount(1000);
    	// adjustBalance adds the amount: 5000 + 1000 = 6000.
    	api.adjustBalance();
    	assertEquals(6000, api.getBalanceAmount());
    	api.setAmount(2500);
    	assertTrue(api.redeem() > 0);
    	assertEquals(3500, api.getBalanceAmount());
    	api.setAmount(3600);
    	// 3600 exceeds the 3500 left after redeeming 2500 from 6000, so the redeem returns 0.
    	assertEquals(0, api.redeem());
    	assertEquals("Insufficient balance", api.getErrText());
    	assertTrue(api.inquire() > 0);
    	assertEquals(3500, api.getBalanceAmount());
    	// Deactivating keeps the 3500 balance but clears the prepaid flag, and later inquiries
    	// fail.
    	assertTrue(api.deactivate() > 0);
    	assertEquals(3500, api.getBalanceAmount());
    	assertFalse(api.getIsPrepaid());
    	assertEquals(0, api.inquire());
    	assertEquals("Card is not active", api.getErrText());
    }
    
    @Test
    public void keepsLoyaltyPoints(){
    	api.setAccountNum("6000020000000010");
    	api.setSKU("SKU-0302");
    	api.setPromoCode(302);
    	api.setUnits(100);
    	assertTrue(api.issuance() > 0);
    	api.setUnits(30);
    	api.setMoneyAmount(500);
    	// Redeeming 30 of 100 issued units leaves 70 points while lifetime points stay 100; the
    	// benefit reported is the money amount, 500.
    	assertTrue(api.redemption() > 0);
    	assertEquals(70, api.getCustomerPoints());
    	assertEquals(100, api.getCustomerLifetimePoints());
    	assertEquals(500, api.getTotalBenefit());
    	api.setUnits(71);
    	assertEquals(0, api.redemption());
    	assertEquals("Not enough points", api.getErrText());
    	assertTrue(api.inquireAccountActivity());
    	api.setAccountNum("6000020000000028");
    	assertFalse(api.inquireAccountActivity());
    	
    	api.setMerchantIndex((short)7);
    	api.setAccountNum("4000070000000012");
    	api.setAmount(900);
    	int sale = api.sale();
    	// Merchant index 7 has just this sale finalized, so the id list is that one id and the
    	// total is 900.
    	assertTrue(api.inquireMerchantActivity());
    	assertEquals("" + sale, api.getFinalizedTransIdString());
    	assertEquals(900, api.getFinalizedTotal());
    }
    
    @Test
    public void storesCards(){
    	api.setTag("TAG-0303");
    	assertEquals("TAG-0303", api.getTag());
    	api.setTrackData("%B4000080000000011^REY/SAM^2903101?");
    	assertTrue(api.storeCard("TAG-0303"));
    	api.resetTransData();
    	// resetTransData cleared the card data, so there is nothing to store.
    	assertFalse(api.storeCard("TAG-0304"));
    	assertTrue(api.loadCard("TAG-0303"));
    	assertEquals("4000080000000011", api.getAccountNum());
    	assertEquals("REY/SAM", api.getHolderName());
    	assertEquals(2903, api.getExpDate());
    	// searchCard maps an account number back to its tag; after deletion it returns an empty
    	// string.
    	assertEquals("TAG-0303", api.searchCard("4000080000000011"));
    	assertTrue(api.deleteCard("TAG-0303"));
    	assertFalse(api.loadCard("TAG-0303"));
    	assertFalse(api.deleteCard("TAG-0303"));
    	assertEquals("", api.searchCard("4000080000000011"));
    	
    	api.setTag("TAG-0305");
    	// With this flag set, the sale stores its card under the current tag.
    	api.setStoreCardAfterTrans(true);
    	api.setAccountNum("4000080000000029");
    	api.setAmount(400);
    	api.sale();
    	assertEquals("TAG-0305", api.searchCard("4000080000000029"));
    }
    
    @Test
    public void takesAPinEntry(){
    	assertFalse(api.pinpadShowDone());
    	assertFalse(api.pinpadRequestEntry("", 1000, false));
    	assertEquals("Account number is missing", api.getErrText());
    	assertTrue(api.pinpadRequestEntry("5413330089020011", 1000, false));
    	assertEquals("044312CFF76FDFFE", api.pinpadGetPINBlock());
    	assertEquals("044312CFF76FDFFE", api.getPINBlock());
    	// Only the first fifteen characters are fixed; the last five are checked only as hex
    	// digits.
    	assertTrue(api.pinpadGetDUKPTValue().matches("FFFF9876543210E[0-9A-F]{5}"));
    	assertEquals("02", api.pinpadGetKeyPointer());
    	// showDone succeeds once after an entry, then fails again as it did before the entry.
    	assertTrue(api.pinpadShowDone());
    	assertFalse(api.pinpadShowDone());
    }
    
    @Test
    public void encryptsData(){
    	String text = "Card 4000 on table twelve";
    	String one = api.encryptData("k3y-one", text);
    	String two = api.encryptData("key-2", text);
    	// The 25-character text becomes 50 uppercase hex digits, two per character, and the result
    	// differs by key.
    	assertTrue(one.matches("[0-9A-F]{50}"));
    	assertNotEquals(one, two);
    	assertEquals(text, api.decryptData("k3y-one", one));
    	assertEquals(text, api.decryptData("key-2", two));
    	// Non-hex input decrypts to an empty string, and an empty key encrypts to one.
    	assertEquals("", api.decryptData("key-2", "not hex!"));
    	assertEquals("", api.encryptData("", text));
    	api.setMACData("MAC 0306 data");
    	// The MAC field holds the MAC data encrypted with the MAC key.
    	assertEquals(api.encryptData(api.getMACKey(), "MAC 0306 data"), api.getMACFieldData());
    }
    
    @Test
    public void runsTheDialogs(){
    	api.setAccountNum("4000090000000010");
    	api.setAmount(1500);
    	assertTrue(api.uiSale());
    	api.setTip(200);
    	assertTrue(api.uiAddTip());
    	assertEquals(1700, api.getTotalAmount());
    	assertTrue(api.uiVoid());
    	assertFalse(api.uiVoid());
    	assertTrue(api.uiAuth());
    	assertTrue(api.uiCredit());
    	api.setTag("TAG-0307");
    	assertTrue(api.uiStoreCard());
    	assertEquals("TAG-0307", api.UISearchCard());
    	
    	api.setAccountNum("6000030000000019");
    	// The gift card is activated with the 1500 amount still set, so adding 500 gives the 2000
    	// balance.
    	assertTrue(api.uiActivate());
    	api.setAmount(500);
    	assertTrue(api.uiAdjustBalance());
    	assertTrue(api.uiInquire());
    	assertEquals(2000, api.getBalanceAmount());
    	assertTrue(api.uiAccountActivity());
    	assertTrue(api.uiDeactivate());
    	assertFalse(api.uiInquire());
    }
}
