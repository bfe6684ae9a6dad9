/*
 * Posts an iPay payment request carrying the account name, total amount, callback URL and one item
 * map per PayItemInfo, and returns the parsed iPayPaymentCore. Unlike the Smart request, it has no
 * single-item form: items always come from the list given to the constructor.
 */
package melnevex.libv3.service.shop.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class iPayPaymentRequest extends TokenSpiceRequest<iPayPaymentCore> {

    private String _accountName;
    private double _amount;
    private String _callbackUrl;
    private List<PayItemInfo> _listpayItem = null;
    public iPayPaymentRequest(String token, String url, String accountName, double amount, String callbackUrl,List<PayItemInfo> listPayItem) {
        super(token, iPayPaymentCore.class,url);
        _amount = amount;
        _accountName = accountName;
        _callbackUrl = callbackUrl;
        _listpayItem = listPayItem;
    }

    @Override
    public iPayPaymentCore loadDataFromNetwork() throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("UserName", _accountName);
        map.put("TotalAmount", _amount);
        map.put("UrlCallBack", _callbackUrl);
        List<Object> list = new ArrayList<Object>();
        // The list is iterated directly, so the constructor's listPayItem must be non-null; an
        // empty list sends an empty Items array.
        for(PayItemInfo item : _listpayItem){
            list.add(makeItem(item));
        }
        map.put("Items", list.toArray());
        return getRestTemplate().postForObject(getUrl(), map, iPayPaymentCore.class);
    }

    /**
     * The keys here are capitalised (Code, ProductType, IssueCount), unlike the purchaseCode-style
     * keys the Smart request uses.
     */
    private Map<String, Object> makeItem(PayItemInfo item){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Code", item.getCode());
        map.put("ProductType",item.getProductType());
        map.put("IssueCount",item.getIssueCount());
        return map;
    }
}
