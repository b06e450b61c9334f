/*
 * Holds the parameters of one analytics event. The private constructor means only the nested
 * Builder can create an instance. The Builder's chained setters write straight into that one
 * instance, and build() hands the same object out. Any value the caller never set stays null, or
 * false for the three primitive boolean flags, so code reading the getters must treat null as "not
 * supplied". A built object is what IAnalytics.addGlobalAnalyticsRecord accepts.
 */
package com.zalnovio.app.Analytics;

public class AnalyticsBuilderObject {
	
	/**
	 * Boxed Integer and Long fields start as null rather than 0, so a value that was never set
	 * stays distinct from a real code 0, such as AnalyticsCategory.Category_Nav or
	 * AnalyticsAction.Action_Unknown.
	 */
	private Integer category = null;
	private Integer action = null;
	private String pageId = null;
	private String pageLabel = null;
	private String pageType = null;
	private String pageSubType = null;
	private String tabIndex = null;
	private String tabId = null;
	private String schemeType = null;
	private String data = null;
	private String socialId = null;
	private Integer socialProviderType = null;
	private Integer socialActivityType = null;
	private Integer status = null;
	private String pushMessageId = null;
	private String url = null;
	private String slotType = null;
	private String cardId = null;
	private Integer slotIndex = null;
	private Integer slotsCount = null;
	private Long loadingTime = null;
	private String term = null;
	private String additionalData = null;
	private Integer galleryIndex = null;
	private Integer galleryCount = null;
	/**
	 * This is a primitive boolean, so it defaults to false, and leaving it unset cannot be told
	 * apart from setting it to false; the same holds for list and isDataSelected.
	 */
	private boolean immediateDispatch = false;
	private String couponId = null;
	private Integer paymentType = null;
	private String itemId = null;
	private Integer providerType = null;
	private String providerId = null;
	private String id = null;
	private String formId = null;
	private Integer formType = null;
	private boolean list = false;
	private Integer type = null;
	private String itemType = null;
	private String link = null;
	private boolean isDataSelected = false;
	private String targetUrl = null;
	
	/**
	 * Only the nested Builder may call this, because a nested class can reach its outer class's
	 * private members; there is no other way to obtain an instance.
	 */
	private AnalyticsBuilderObject(){}
	
	public Long getLoadingTime(){
		return loadingTime;
	}
	
	public String getUrl() {
		return url;
	}

	public String getPushMessageId() {
		return pushMessageId;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getSocialActivityType() {
		return socialActivityType;
	}

	public Integer getSocialProviderType() {
		return socialProviderType;
	}

	public String getSocialId() {
		return socialId;
	}

	public String getSchemeType() {
		return schemeType;
	}

	public String getData() {
		return data;
	}

	public String getTabId() {
		return tabId;
	}

	public String getTabIndex() {
		return tabIndex;
	}

	public String getPageType() {
		return pageType;
	}
	
	public String getPageSubType(){
		return pageSubType;
	}

	public String getPageLabel() {
		return pageLabel;
	}

	public String getPageId() {
		return pageId;
	}

	public Integer getAction() {
		return action;
	}

	public Integer getCategory() {
		return category;
	}
	
	public Integer getSlotIndex(){
		return slotIndex;
	}
	
	public Integer getSlotsCount(){
		return slotsCount;
	}

	public String getCardId() {
		return cardId;
	}

	public String getSlotType() {
		return slotType;
	}
	
	public String getTerm(){
		return term;
	}
	
	public String getAdditionalData(){
		return additionalData;
	}
	
	public String getCouponId(){
		return couponId;
	}
	
	
	public Integer getGalleryIndex(){
		return galleryIndex;
	}
	
	public Integer getGalleryCount(){
		return galleryCount;
	}
	
	/**
	 * Reports the flag set through Builder.shouldDispatchImmediate; the getter, the setter and the
	 * field each use a different name.
	 */
	public boolean shouldDispatch(){
		return immediateDispatch;
	}
	public Integer getPaymentType(){
		return paymentType;
	}
	
	public String getItemId(){
		return itemId;
	}
	
	public String getFormId(){
		return formId;
	}
	
	public Integer getFormType(){
		return formType;
	}
	
	public Integer getProviderType() { return providerType; }
	
	public String getProviderId() { return providerId; }
	
	public String getId() { return id; }
	
	public boolean isList() { return list; }
	
	public Integer getType() { return type; }
	
	public String getItemType() { return itemType; }
	
	public String getLink() { return link; }
	
	/**
	 * Returns a primitive, so an event that never called Builder.isDataSelected reads as false
	 * here.
	 */
	public boolean getIsDataSelected() { return isDataSelected; }
	
	public String getTargetUrl() { return targetUrl; }
	
	/**
	 * Wraps exactly one AnalyticsBuilderObject created in the constructor. Each setter mutates it
	 * and returns this, so calls can be chained in any order. Calling a setter twice keeps the
	 * last value, and passing null to a boxed setter clears a value set earlier.
	 */
	public static class Builder {

		/**
		 * Owned by this Builder until build() returns it; every setter below writes into this same
		 * object.
		 */
		private AnalyticsBuilderObject instance = null;

		public Builder() {
			instance = new AnalyticsBuilderObject();
		}
		
		public Builder category(Integer category) {
			// Assigns the private field of the outer instance directly, with no validation or
			// range check on the code passed in.
			instance.category = category;
			return this;
		}

		public Builder action(Integer action) {
			instance.action = action;
			return this;
		}

		public Builder pageId(String pageId) {
			instance.pageId = pageId;
			return this;
		}

		public Builder pageLabel(String pageLabel) {
			instance.pageLabel = pageLabel;
			return this;
		}

		public Builder pageType(String pageType) {
			instance.pageType = pageType;
			return this;
		}
		
		public Builder pageSubType(String pageSubType) {
			instance.pageSubType = pageSubType;
			return this;
		}

		public Builder tabIndex(String tabIndex) {
			instance.tabIndex = tabIndex;
			return this;
		}

		public Builder tabId(String tabId) {
			instance.tabId = tabId;
			return this;
		}

		public Builder schemeType(String schemeType) {
			instance.schemeType = schemeType;
			return this;
		}

		public Builder data(String data) {
			instance.data = data;
			return this;
		}

		public Builder socialId(String socialId) {
			instance.socialId = socialId;
			return this;
		}

		public Builder socialProviderType(Integer socialProviderType) {
			instance.socialProviderType = socialProviderType;
			return this;
		}

		public Builder socialActivityType(Integer socialActivityType) {
			instance.socialActivityType = socialActivityType;
			return this;
		}

		public Builder status(Integer status) {
			instance.status = status;
			return this;
		}

		public Builder pushMessageId(String pushMessageId) {
			instance.pushMessageId = pushMessageId;
			return this;
		}

		public Builder url(String url) {
			instance.url = url;
			return this;
		}
		
		public Builder slotIndex(Integer slotIndex) {
			instance.slotIndex = slotIndex;
			return this;
		}
		
		public Builder slotsCount(Integer slotsCount) {
			instance.slotsCount = slotsCount;
			return this;
		}

		public Builder slotType(String slotType) {
			instance.slotType = slotType;
			return this;
		}
		
		public Builder cardId(String cardId) {
			instance.cardId = cardId;
			return this;
		}
		
		public Builder loadingTime(Long loadingTime) {
			instance.loadingTime = loadingTime;
			return this;
		}
		
		public Builder term(String term) {
			instance.term = term;
			return this;
		}
		
		public Builder additionalData(String additionalData) {
			instance.additionalData = additionalData;
			return this;
		}
		
		public Builder couponId(String couponId) {
			instance.couponId = couponId;
			return this;
		}
		
		
		
		/**
		 * The parameter name differs from the field; the value lands in galleryIndex, which
		 * getGalleryIndex later returns.
		 */
		public Builder galleryIndex(Integer index) {
			instance.galleryIndex = index;
			return this;
		}
		
		public Builder galleryCount(Integer count) {
			instance.galleryCount = count;
			return this;
		}
		/**
		 * Sets the field read by shouldDispatch(); false is already the default, so only passing
		 * true changes anything.
		 */
		public Builder shouldDispatchImmediate(boolean immediateDispatch){
			instance.immediateDispatch = immediateDispatch;
			return this;
		}
		
		public Builder paymentType(Integer paymentType){
			instance.paymentType = paymentType;
			return this;
		}
		
		public Builder itemId(String itemId){
			instance.itemId = itemId;
			return this;
		}
		
		public Builder formId(String formId){
			instance.formId = formId;
			return this;
		}
		
		public Builder formType(Integer formType){
			instance.formType = formType;
			return this;
		}
		
		public Builder providerType(Integer providerType) {
			instance.providerType = providerType;
			return this;
		}
		
		public Builder providerId(String providerId) {
			instance.providerId = providerId;
			return this;
		}
		
		public Builder list(boolean list) {
			instance.list = list;
			return this;
		}
		
		public Builder id(String id) {
			instance.id = id;
			return this;
		}
		
		public Builder type(Integer type) {
			instance.type = type;
			return this;
		}
		
		public Builder itemType(String itemType) {
			instance.itemType = itemType;
			return this;
		}
		
		public Builder link(String link) {
			instance.link = link;
			return this;
		}
		
		public Builder isDataSelected(boolean isDataSelected) {
			instance.isDataSelected = isDataSelected;
			return this;
		}
		
		public Builder targetUrl(String targetUrl) {
			instance.targetUrl = targetUrl;
			return this;
		}
		
		/**
		 * Returns the held instance itself, not a copy, so setters called on this Builder after
		 * build() also change the object already returned; use a fresh Builder for each event.
		 */
		public AnalyticsBuilderObject build() {
			return instance;
		}
	}
}
