/*
 * Adapts a shop BookInfo to the BookItemInfo interface. Most getters pass fields through; the
 * title is picked by configurationsBookType, and the price gets a saved-percentage suffix. Rate,
 * highlight text, save and highlight color return fixed values.
 */
package melnevex.libv3.ui.feature.book;

import java.util.List;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.v3.data.BookItemInfo;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.PriceInfo;

public class BookInfoAdapter implements BookItemInfo{


    private melnevex.libv3.service.shop.BookInfo bookInfo;
    private int configurationsBookType =0;

    public BookInfoAdapter(melnevex.libv3.service.shop.BookInfo bookInfo,int configurationsBookType) {
        this.bookInfo = bookInfo;
        this.configurationsBookType = configurationsBookType;

    }



    @Override
    public String getLinkUrl() {
        return bookInfo.getCode();
    }

    @Override
    public String toString() {
        return "FeatureBookInfoAdapter{" +
                "mBookInfo=" + bookInfo +
                '}';
    }

    @Override
    public String getImageUrl() {
        return bookInfo.getCoverUrl();
    }

    @Override
    public String getTitle() {

        // Magazine name by default and for type 1; issue name for types 2 and 3.
        String title = bookInfo.getMagazineName();

        if(getConfigurationsBookType() == 1){
            title = bookInfo.getMagazineName();
        }else if(getConfigurationsBookType() == 3 || getConfigurationsBookType() == 2){
            title = bookInfo.getIssueName();
        }

        return title;
    }

    @Override
    public String getDescription() {
        return bookInfo.getIssueName();
    }


    @Override
    public String getPrice() {
        bookInfo.getPrintListPrice();
        // Only the first entry in the price list for StorageConfig.customRoot is used.
        List<PriceInfo> subListPricesByMethod = bookInfo.getSubListPricesByMethod(StorageConfig.customRoot);


        // An empty price list gives "FREE".
        String price = "FREE";
        if (subListPricesByMethod.size() != 0){
            String discountText = "";

            int discount = (int) bookInfo.getPrintListPrice();
            int priceVal =(int) subListPricesByMethod.get(0).getPrice();

            // The suffix is added only when the first price is below the print list price, with
            // both cut to int. For example, print 200 and price 150 give " (Saved 25%)".
            if( priceVal < discount){
                discountText = " (Saved "+String.valueOf(calculateDiscountPercent((int)bookInfo.getPrintListPrice(),(int)  subListPricesByMethod.get(0).getPrice()) + "%"+")");
            }

            price = subListPricesByMethod.get(0).getPriceText()+discountText;
        }
        return price;
    }
    protected int calculateDiscountPercent(int price, int discountPrice) {
        // Integer division runs before Math.round, so the percentage is truncated: price 300 and
        // discountPrice 200 give 100*100/300 = 33.
        return Math.round((price - discountPrice) * 100 / price);
    }

    @Override
    public double getRate() {
        return 0;
    }


    @Override
    public String getHightLightText() {
        return "";
    }

    @Override
    public String getItemCode() {
        return bookInfo.getCode();
    }

    @Override
    public int getConfigurationsBookType() {
        return configurationsBookType;
    }

    @Override
    public String getSave(){
        return "";
    }

    @Override
    public boolean getIsGetSample() {
        return bookInfo.getIsGetSample();
    }

    @Override
    public boolean isMatureContent(){
        return bookInfo.isMatureContent();
    }

    @Override
    public String getHighLightColor() {
        return "no highlightColor";
    }
}
