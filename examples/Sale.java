/*
 * Swipes one card, sells 2450 with a 300 tip, prints the sale's id, auth code and total, then
 * voids the sale by that id and ends the session.
 */
import dalsatix.ClcApi;

/**
 * A sale and its void: run with mvn -q compile exec:exec@example.
 */
public class Sale {
	
    public static void main(String arg[]){
    	ClcApi api = new ClcApi("CLI0001", "SVR0001");
    	api.setTrackData("%B4000056655665556^DOE/JANE^2812101?");
    	api.setAmount(2450);
    	api.setTip(300);
    	
    	int transId = api.sale();
    	System.out.println("Sale: TransId " + transId + ", auth code " + api.getAuthCode()
    			+ ", total " + api.getTotalAmount());
    	
    	boolean voided = api.voidTransaction(transId);
    	System.out.println("Void: " + (voided ? "done" : "failed: " + api.getErrText()));
    	
    	api.term();
    }
}
