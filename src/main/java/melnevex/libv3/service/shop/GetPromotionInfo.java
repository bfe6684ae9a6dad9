/*
 * Holds one promotion entry read from JSON. Each private field is bound to a response key through
 * Gson's @SerializedName, and the class offers read-only getters with no setters or logic. Strings
 * carry dates and URLs exactly as sent, and ints carry the image size and ids, so nothing is
 * parsed or checked here. GetPromotionRequestResult collects instances of it in a list.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetPromotionInfo implements Serializable {
	/**
	 * Empty no-argument constructor, so a reflective deserializer can create the object and then
	 * fill its fields.
	 */
	public GetPromotionInfo() {
	}

	private static final long serialVersionUID = -1071727463689924607L;
	
	@SerializedName("AppCode")
	private String _appcode;
	
	/**
	 * Keys must match the response exactly, including the CreatDate spelling and the Spacial
	 * prefix below, or Gson leaves the field null.
	 */
	@SerializedName("CreatDate")
	private String _creatdate;
	
	@SerializedName("Detail")
	private String _detail;
	
	@SerializedName("ExpiredDate")
	private String _expireddate;
	
	/**
	 * An int key missing from the JSON leaves the field at 0, so a width or height of 0 may mean
	 * the value was not sent.
	 */
	@SerializedName("ImageHeight")
	private int _imageheight;
	
	@SerializedName("ImageUrl")
	private String _imageurl;
	
	@SerializedName("ImageWidth")
	private int _imagewidth;
	
	@SerializedName("LinkUrl")
	private String _linkurl;
	
	@SerializedName("OrderId")
	private int _orderid;
	
	@SerializedName("PromotionId")
	private int _promotionid;
	
	@SerializedName("SpacialCaption")
	private String _spacialcaption;
	
	@SerializedName("SpacialCenterSmallText")
	private String _spacialcentersmalltext;
	
	@SerializedName("SpacialCenterText")
	private String _spacialcentertext;
	
	@SerializedName("SpacialLeftImageUrl")
	private String _spacialleftimageurl;
	
	@SerializedName("SpacialLinkUrl")
	private String _spaciallinkurl;
	
	@SerializedName("SpacialRightImageUrl")
	private String _spacialrightimageurl;
	
	@SerializedName("Subject")
	private String _subject;
	
	@SerializedName("SubTitle")
	private String _subtitle;
	
	@SerializedName("Title")
	private String _title;

	public String getAppcode() {
		return _appcode;
	}

	public String getCreatDate() {
		return _creatdate;
	}

	public String getDetail() {
		return _detail;
	}

	public String getExpiredDate() {
		return _expireddate;
	}

	public int getImageHeight() {
		return _imageheight;
	}

	public String getImageUrl() {
		return _imageurl;
	}

	public int getImageWidth() {
		return _imagewidth;
	}

	public String getLinkUrl() {
		return _linkurl;
	}

	public int getOrderId() {
		return _orderid;
	}

	public int getPromotionId() {
		return _promotionid;
	}

	public String getSpacialCaption() {
		return _spacialcaption;
	}

	public String getSpacialCenterSmallText() {
		return _spacialcentersmalltext;
	}

	public String getSpacialCenterText() {
		return _spacialcentertext;
	}

	public String getSpacialLeftImageUrl() {
		return _spacialleftimageurl;
	}

	public String getSpacialLinkUrl() {
		return _spaciallinkurl;
	}

	public String getSpacialRightImageUrl() {
		return _spacialrightimageurl;
	}

	public String getSubject() {
		return _subject;
	}

	public String getSubTitle() {
		return _subtitle;
	}

	public String getTitle() {
		return _title;
	}

}
