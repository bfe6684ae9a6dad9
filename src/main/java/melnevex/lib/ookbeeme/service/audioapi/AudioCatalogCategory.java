/*
 * A catalog category node read from JSON, with image, link, icon and title, plus a list of child
 * nodes of the same type read from the widgets key, so categories can nest to any depth.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioCatalogCategory {

		@JsonProperty("imageUrl")
		private String mImageUrl;
		
		@JsonProperty("linkUrl")
		private String mLinkUrl;
		
		/**
		 * Field and accessor names keep the spelling IconImageIrl, while the JSON key is
		 * iconImageUrl.
		 */
		@JsonProperty("iconImageUrl")
		private String mIconImageIrl;
		
		@JsonProperty("title")
		private String mTitle;
		
		/**
		 * Starts empty so getList gives a list rather than null when the JSON has no widgets key;
		 * getList returns this same list object.
		 */
		@JsonProperty("widgets")
		private List<AudioCatalogCategory> mObAudioCategories = new ArrayList<AudioCatalogCategory>();
		
		public AudioCatalogCategory(){}

		public String getImageUrl() {
			return mImageUrl;
		}

		public void setImageUrl(String mImageUrl) {
			this.mImageUrl = mImageUrl;
		}

		public String getLinkUrl() {
			return mLinkUrl;
		}

		public void setLinkUrl(String mLinkUrl) {
			this.mLinkUrl = mLinkUrl;
		}

		public String getIconImageIrl() {
			return mIconImageIrl;
		}

		public void setIconImageIrl(String mIconImageIrl) {
			this.mIconImageIrl = mIconImageIrl;
		}

		public String getTitle() {
			return mTitle;
		}

		public void setTitle(String mTitle) {
			this.mTitle = mTitle;
		}

		public void setList(List<AudioCatalogCategory> mObAudioCategories) {
			this.mObAudioCategories = mObAudioCategories;
		}

		public List<AudioCatalogCategory> getList() {
			return mObAudioCategories;
		}
}
