/*
 * Builds a payment transaction request body with a price, a redirect URL and an items array, posts
 * it, and returns the parsed SmartPaymentTransactionCore. The first constructor takes a list of
 * PayItemInfo and sends one item per entry. The second takes a single purchase's code, issue count
 * and product type and sends exactly one item. loadDataFromNetwork picks which shape to send by
 * whether the item list is null.
 */
package melnevex.libv3.service.shop.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class SmartPaymentTransactionRequest extends TokenSpiceRequest<SmartPaymentTransactionCore>{

    private String _code;
    private int _issueCount;
    private String _productType;
    private double _amount;
    private String _callbackUrl;
    /**
     * Stays null when the single-item constructor is used, which routes loadDataFromNetwork to
     * makeItem() instead of the list loop.
     */
    private List<PayItemInfo> _listpayItem = null;
    public SmartPaymentTransactionRequest(String token,String url,double price, String callbackUrl, List<PayItemInfo> listPayItem) {
        super(token, SmartPaymentTransactionCore.class,url);
        _amount = price;
        _callbackUrl = callbackUrl;
        _listpayItem = listPayItem;
    }

    public SmartPaymentTransactionRequest(String token,String url,String code,int issueCount, String productType,double price, String callbackUrl) {
        super(token, SmartPaymentTransactionCore.class,url);
        _code = code;
        _issueCount = issueCount;
        _productType = productType;
        _amount = price;
        _callbackUrl = callbackUrl;
    }

    @Override
    public SmartPaymentTransactionCore loadDataFromNetwork() throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("price", _amount);
        // For example, two PayItemInfo entries yield an items array of two maps, while the
        // single-item constructor yields an array of one map built from _code, _issueCount and
        // _productType.
        if(_listpayItem == null) {
            List<Object> list = new ArrayList<Object>();
            list.add(makeItem());
            map.put("items", list.toArray());
        }else {
            List<Object> list = new ArrayList<Object>();
            for(PayItemInfo item : _listpayItem){
                list.add(makeItem(item));
            }
            map.put("items", list.toArray());
        }
        map.put("redirectUrl", _callbackUrl);
        // postForObject sends the map as the request body to getUrl() and converts the response to
        // SmartPaymentTransactionCore.
        return getRestTemplate().postForObject(getUrl(), map, SmartPaymentTransactionCore.class);
    }

    private Map<String, Object> makeItem(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("purchaseCode",_code);
        map.put("issueCount",_issueCount);
        map.put("productType",_productType);
        return map;
    }

    private Map<String, Object> makeItem(PayItemInfo item){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("purchaseCode",item.getCode());
        map.put("issueCount",item.getIssueCount());
        map.put("productType",item.getProductType());
        return map;
    }
}
