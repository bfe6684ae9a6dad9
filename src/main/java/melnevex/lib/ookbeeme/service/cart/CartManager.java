/*
 * Keeps one shared cart setup. getInstance creates the single instance on first call with empty
 * strings, and init stores base URL, channel and client id and builds the CartRequest that
 * getCartRequest returns, which is null before init.
 */
package melnevex.lib.ookbeeme.service.cart;

public class CartManager {

    private static CartManager instance;
    private String baseUrl, channel, clientId;
    private CartRequest cartRequest;

    private CartManager(){

        this.baseUrl = "";
        this.channel = "";
        this.clientId = "";

    }

    public static CartManager getInstance(){

        if(instance == null){
            instance = new CartManager();
        }

        return instance;
    }

    public void init(String baseUrl, String channel, String clientId){

        this.baseUrl = baseUrl;
        this.channel = channel;
        this.clientId = clientId;

        cartRequest = new CartRequest(baseUrl, "", clientId);
    }

    public CartRequest getCartRequest(){

        return cartRequest;
    }


}
