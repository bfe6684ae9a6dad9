/*
 * Holds a catalog audiobook's full record, with fields named for Gson through @SerializedName,
 * plus a separately held PriceInfo that the price-text methods read. Some getters smooth over
 * nulls: title and the Google Play product ID come back as empty strings, and the author and
 * narrator URL lists are created and padded on first read. Three text builders derive display
 * strings: getPriceTextDigitalPrice formats the PriceInfo amount with the currency, the
 * shopping-cart variant returns PriceInfo's own text, and getPriceTextCoverPrice uses the parsed
 * price field, with -1 meaning N/A.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PriceInfo;

public class AudioCatalogBookInfo {
	
	/**
	 * The JSON key audioId fills this id.
	 */
	@SerializedName("audioId")
	private int id;
	
	@SerializedName("title")
	private String title;
	
	@SerializedName("author")
	private String author;
	
	@SerializedName("category")
	private String category;
	
	@SerializedName("categoryUrl")
	private String categoryUrl;
	
	@SerializedName("subCategory")
	private String subCategory;
	
	@SerializedName("subCategoryUrl")
	private String subCategoryUrl;
	
	@SerializedName("publisher")
	private String publisher;
	
	@SerializedName("publisherUrl")
	private String publisherUrl;
	
	@SerializedName("coverUrl")
	private String coverUrl;
	
	@SerializedName("sampleFileUrl")
	private String sampleFileUrl;
	
	@SerializedName("format")
	private String format;
	
	@SerializedName("language")
	private String language;
	
	@SerializedName("isFree")
	private boolean isFree;
	
	@SerializedName("audioSaleDate")
	private String audioSaleDate;
	
	@SerializedName("publishDate")
	private String publishDate;
	
	/**
	 * Read by getPriceTextCoverPrice, where a value of -1 shows as N/A; a missing key leaves 0.0.
	 */
	@SerializedName("price")
	private float price;
	
	@SerializedName("description")
	private String description;
	
	@SerializedName("chapter")
	private int chapter;
	
	@SerializedName("duration")
	private long duration;
	
	@SerializedName("linkShareFacebook")
	private String linkShareFacebook;
	
	@SerializedName("narrator")
	private String narrator;
	
	@SerializedName("size")
	private int size;
	
	@SerializedName("isMatureContent")
	private boolean isMatureContent;
	
	@SerializedName("rating")
	private float rating;
	
	@SerializedName("isbn")
	private String isbn;
	
	@SerializedName("country")
	private String country;
	
	@SerializedName("googlePlayProductId")
	private String googlePlayProductId;
	
	@SerializedName("appStoreProductId")
	private String appStoreProductId;
	
	@SerializedName("paysBuyProductId")
	private String paysBuyProductId;
	
	@SerializedName("authorUrls")
	private List<String> authorURLs;
	
	@SerializedName("narratorUrls")
	private List<String> narratorUrls;
	
	@SerializedName("currency")
	private String currency;
	
	/**
	 * Kept apart from audioSaleDate; each JSON key fills its own field and neither getter falls
	 * back to the other.
	 */
	@SerializedName("saleDate")
	private String saleDate;
	
	/**
	 * Created empty at construction so the price-text methods find an object until
	 * setPaysbuyPriceInfo swaps it; passing null there makes them return an empty string.
	 */
	private PriceInfo mPriceInfo = new PriceInfo();
	
	
	
	public boolean isMatureContent() {
		
		return isMatureContent;
		
	}
	// An empty list gets a single blank entry so callers can read the first item
	public List<String> getAuthorURLs() {
		if(authorURLs == null) authorURLs = new ArrayList<String>();
		if(authorURLs.size() != 0 && authorURLs.size() > 0) {
			return authorURLs;
		}else {
			String haveValue = "";
			authorURLs.add(haveValue);
			return authorURLs;
		}
	}
	/**
	 * Same rule as getAuthorURLs: a null or empty narratorUrls ends up holding one empty string,
	 * so JSON with narratorUrls set to [] yields a list of size 1.
	 */
	public List<String> getNarratorUrls() {
		if(narratorUrls == null) narratorUrls = new ArrayList<String>();
		if(narratorUrls.size() != 0 && narratorUrls.size() > 0) {
			return narratorUrls;
		}else {
			String haveValue = "";
			narratorUrls.add(haveValue);
			return narratorUrls;
		}
	}
	public String getSubCategoryUrl() {
		return subCategoryUrl;
	}
	
	public String getSubCategory() {
		return subCategory;
	}
	
	public void setSubCategoryUrl(String subCategoryUrl) {
		this.subCategoryUrl = subCategoryUrl;
	}
	public String getCategoryUrl() {
		return categoryUrl;
	}
	public void setCategoryUrl(String categoryUrl) {
		this.categoryUrl = categoryUrl;
	}
	public String getPublisherUrl() {
		return publisherUrl;
	}
	public void setPublisherUrl(String publisherUrl) {
		this.publisherUrl = publisherUrl;
	}
	public int getChapter() {
		return chapter;
	}
	public long getDuration() {
		return duration;
	}
	public String getLinkShareFacebook() {
		return linkShareFacebook;
	}
	public String getNarrator() {
		return narrator;
	}
	public int getSize() {
		return size;
	}
	
	/**
	 * Returns an empty string instead of null, so callers can use the title directly.
	 */
	public String getTitle() {
		if(title != null)
			return title;
		return "";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getSampleFileUrl() {
		return sampleFileUrl;
	}

	public void setSampleFileUrl(String sampleFileUrl) {
		this.sampleFileUrl = sampleFileUrl;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean isFree() {
		return isFree;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}

	public String getAudioSaleDate() {
		return audioSaleDate;
	}

	public void setAudioSaleDate(String audioSaleDate) {
		this.audioSaleDate = audioSaleDate;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public float getPrice() {
		return price;
	}

	/**
	 * Free items show Free whatever their price; otherwise a null PriceInfo or an amount of 0
	 * gives an empty string, and any other amount is formatted to two decimals followed by a space
	 * and the currency, so 35 with USD gives 35.00 USD.
	 */
	public String getPriceTextDigitalPrice() {
		if (this.isFree()) {
			return "Free";
		}
	
		if (this.getPaysbuyOldPriceInfo() == null) {
			return "";
		} else if (this.getPaysbuyOldPriceInfo().getPrice() == 0) {
			return "";
		} else {
			return String.format("%.02f",
					this.getPaysbuyOldPriceInfo().getPrice())
					+ " "
					+ this.getCurrency();
		}
	}
	
	/**
	 * Same checks as getPriceTextDigitalPrice, but a nonzero amount returns PriceInfo's own
	 * getPriceText instead of a string built here.
	 */
	public String getPriceTextDigitalPriceForShopingCart() {
		if (this.isFree()) {
			return "Free";
		}
	
		if (this.getPaysbuyOldPriceInfo() == null) {
			return "";
		} else if (this.getPaysbuyOldPriceInfo().getPrice() == 0.0) {
			return "";
		} else {
			return this.getPaysbuyOldPriceInfo().getPriceText();
		}
	}

	
	
	/**
	 * Returns the stored PriceInfo object itself, so changes made through it alter what the
	 * price-text methods show.
	 */
	public PriceInfo getPaysbuyOldPriceInfo(){
		return mPriceInfo;
	}
	
	public void setPaysbuyPriceInfo(PriceInfo priceInfo){
		this.mPriceInfo = priceInfo;
	}
	
	/**
	 * Uses the parsed price field, not PriceInfo; exactly -1 gives N/A, and any other value is
	 * printed as Java's default float text, so 35.0f with USD gives 35.0 USD.
	 */
	public String getPriceTextCoverPrice() {
	
		if( this.getPrice() == -1.0f ){
			return "N/A";
		}else{
			return this.getPrice() + " " +this.getCurrency() ;
		}
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setLinkShareFacebook(String linkShareFacebook) {
		this.linkShareFacebook = linkShareFacebook;
	}

	public void setNarrator(String narrator) {
		this.narrator = narrator;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	/**
	 * Returns an empty string when the JSON had no googlePlayProductId; appStoreProductId and
	 * paysBuyProductId have no such fallback and may return null.
	 */
	public String getGooglePlayProductId() {
		if(googlePlayProductId == null){
			return "";
		}
		return googlePlayProductId;
	}

	public void setGooglePlayProductId(String googlePlayProductId) {
		this.googlePlayProductId = googlePlayProductId;
	}

	public String getAppStoreProductId() {
		return appStoreProductId;
	}

	public void setAppStoreProductId(String appStoreProductId) {
		this.appStoreProductId = appStoreProductId;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}
	
	public String getCurrency(){
		return currency;
	}
	public String getPaysBuyProductId(){
		return paysBuyProductId;
	}
	public String getSaleDate(){
		return saleDate;
	}
	public void setSaleDate(String saleDate){
		this.saleDate = saleDate;
	}
}
