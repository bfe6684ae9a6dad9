/*
 * Holds one entry of the list under GetItemMessageResult. It has string fields for the date, item
 * name, sender, text and subject, two int user fields and one boolean flag, all bound by Gson keys
 * and exposed read-only.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemChatInfo implements Serializable {

	private static final long serialVersionUID = -4451170163473309248L;
	
	@SerializedName("CreateDate")
	private String _createDate;
	
	@SerializedName("ItemName")
	private String _itemName;
	
	@SerializedName("Messager")
	private String _messager;
	
	@SerializedName("MessageText")
	private String _messageText;

	/**
	 * The key is matched literally, spelling included; a missing key leaves the flag false.
	 */
	@SerializedName("MelnevexVeriflyPurchase")
	private boolean _melnevexVeriflyPurchase;
	
	@SerializedName("Subject")
	private String _subject;
	
	@SerializedName("UserId")
	private int _userId;
	
	@SerializedName("UserType")
	private int _userType;

	public String getCreateDate() {
		return _createDate;
	}


	public String getItemName() {
		return _itemName;
	}

	public String getMessager() {
		return _messager;
	}

	public String getMessageText() {
		return _messageText;
	}

	public boolean isMelnevexVeriflyPurchase() {
		return _melnevexVeriflyPurchase;
	}

	public String getSubject() {
		return _subject;
	}

	public int getUserId() {
		return _userId;
	}



	public int getUserType() {
		return _userType;
	}

	
	
}
