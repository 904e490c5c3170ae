/*
 * Holds one card's data as a serializable object built from a CardInstanceResponse. The static
 * build overloads copy values from the response and from its additional information into the
 * setters, and the list overload maps each response through the single-card one in order. After
 * building, cardFeatures is the state the instance methods share: hasPin and hasInformation scan
 * it for one feature value, and updateCardFeature merges a feature change into it in place. The
 * other members are unchecked accessors, so a field set to null stays null.
 */
package com.alvarex.basis.database.dao;

import com.alvarex.basis.utils.ListUtils;
import com.alvarex.basis.webservices.enduser.resources.CardContentFeature;
import com.alvarex.basis.webservices.enduser.resources.CardDefinitionType;
import com.alvarex.basis.webservices.enduser.resources.CardFeature;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContentResponse;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceResponse;
import com.alvarex.basis.webservices.enduser.resources.CardTemplateExtraInfo;
import com.alvarex.basis.webservices.enduser.resources.GroupType;
import com.alvarex.basis.webservices.enduser.resources.Points;
import com.alvarex.basis.webservices.enduser.resources.PunchCardResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CardInstanceDAO implements Serializable {

        /**
         * Fixed so that instances written by Java serialization can be read back while this value
         * stays the same; changing it makes earlier serialized copies unreadable. Serialization
         * also needs every non-null object field and list element here to be Serializable, or
         * writing fails.
         */
        private static final long serialVersionUID = -942136528720159405L;
        private String cardId;
        private String cardTemplateId;
        private String cardImageId;
        private String barcodeImageId;
        private String merchantImageId;
        private String disclaimerAgreement;
        private String cardNumber;
        private String barcodeNumber;
        private String programName;
        private boolean needsMerchantValidation;
        private String expirationDate;
        private String termsAndConditions;
        private String description;
        private String templateName;
        private String merchantName;
        private String merchantPhoneNumber;
        private String merchantUrl;
        /**
         * The list fields points, cardFieldContents, cardFeatures and extraInfo hold whatever
         * reference their setter receives; build passes them straight from the response's
         * additional information.
         */
        private List<Points> points;
        private List<CardFieldContentResponse> cardFieldContents;
        private boolean needsSubscriberValidation;
        private boolean deletedByMerchant;
        private boolean updateAllowed;
        private boolean isFavorite;
        /**
         * Copied from the response's pin; hasPin does not read this field and instead looks for a
         * PIN entry in cardFeatures.
         */
        private String pin;
        private boolean isRemoveForbidden;
        private String removeForbiddenReason;
        /**
         * Null until set by build or first created by updateCardFeature; hasPin, hasInformation
         * and updateCardFeature all work on this list.
         */
        private List<CardContentFeature> cardFeatures;
        private List<CardTemplateExtraInfo> extraInfo;
        private String keywords;
        private GroupType groupType;
        private CardDefinitionType cardDefinitionType;
        /**
         * isSharedCard and isCardShared are separate flags, filled by build from the response's
         * isSharedCard and isCardShared respectively.
         */
        private boolean isSharedCard;
        private boolean isCardShared;
        private boolean isShareAllowed;
        private String shareForbiddenCardReason;
        private boolean unshareCardAllowed;
        private String unshareForbiddenCardReason;
        private boolean showCardNumberSpaces;
        private String cardOwnerFirstName;
        private PunchCardResponse punchCardResponse;
        private boolean isExpired;
        public String getCardId() {
            return cardId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public String getCardTemplateId() {
            return cardTemplateId;
        }

        public void setCardTemplateId(String cardTemplateId) {
            this.cardTemplateId = cardTemplateId;
        }

        public String getCardImageId() {
            return cardImageId;
        }

        public void setCardImageId(String cardImageId) {
            this.cardImageId = cardImageId;
        }

        public String getBarcodeImageId() {
            return barcodeImageId;
        }

        public void setBarcodeImageId(String barcodeImageId) {
            this.barcodeImageId = barcodeImageId;
        }

        public String getMerchantImageId() {
            return merchantImageId;
        }

        public void setMerchantImageId(String merchantImageId) {
            this.merchantImageId = merchantImageId;
        }

        public String getDisclaimerAgreement() {
            return disclaimerAgreement;
        }

        public void setDisclaimerAgreement(String disclaimerAgreement) {
            this.disclaimerAgreement = disclaimerAgreement;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public String getBarcodeNumber() {
            return barcodeNumber;
        }

        public void setBarcodeNumber(String barcodeNumber) {
            this.barcodeNumber = barcodeNumber;
        }

        public String getExpirationDate() {
            return expirationDate;
        }

        public void setExpirationDate(String expirationDate) {
            this.expirationDate = expirationDate;
        }

        public String getProgramName() {
            return programName;
        }

        public void setProgramName(String programName) {
            this.programName = programName;
        }

        public boolean isNeedsMerchantValidation() {
            return needsMerchantValidation;
        }

        public void setNeedsMerchantValidation(boolean needsMerchantValidation) {
            this.needsMerchantValidation = needsMerchantValidation;
        }

        public String getTermsAndConditions() {
            return termsAndConditions;
        }

        public void setTermsAndConditions(String termsAndConditions) {
            this.termsAndConditions = termsAndConditions;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getTemplateName() {
            return templateName;
        }

        public void setTemplateName(String templateName) {
            this.templateName = templateName;
        }

        public String getMerchantName() {
            return merchantName;
        }

        public void setMerchantName(String merchantName) {
            this.merchantName = merchantName;
        }

        public String getMerchantPhoneNumber() {
            return merchantPhoneNumber;
        }

        public void setMerchantPhoneNumber(String merchantPhoneNumber) {
            this.merchantPhoneNumber = merchantPhoneNumber;
        }

        public String getMerchantUrl() {
            return merchantUrl;
        }

        public void setMerchantUrl(String merchantUrl) {
            this.merchantUrl = merchantUrl;
        }

        public List<Points> getPoints() {
            return points;
        }

        public void setPoints(List<Points> points) {
            this.points = points;
        }

        public List<CardFieldContentResponse> getCardFieldContents() {
            return cardFieldContents;
        }

        public void setCardFieldContents(List<CardFieldContentResponse> cardFieldContents) {
            this.cardFieldContents = cardFieldContents;
        }

        public boolean isNeedsSubscriberValidation() {
            return needsSubscriberValidation;
        }

        public void setNeedsSubscriberValidation(boolean needsSubscriberValidation) {
            this.needsSubscriberValidation = needsSubscriberValidation;
        }

        public boolean isDeletedByMerchant() {
            return deletedByMerchant;
        }

        public void setDeletedByMerchant(boolean deletedByMerchant) {
            this.deletedByMerchant = deletedByMerchant;
        }

        public boolean isUpdateAllowed() {
            return updateAllowed;
        }

        public void setUpdateAllowed(boolean updateAllowed) {
            this.updateAllowed = updateAllowed;
        }

        public boolean isFavorite() {
            return isFavorite;
        }

        public void setFavorite(boolean isFavorite) {
            this.isFavorite = isFavorite;
        }

        public String getPin() {
            return pin;
        }

        public void setPin(String pin) {
            this.pin = pin;
        }

        public boolean isRemoveForbidden() {
            return isRemoveForbidden;
        }

        public void setRemoveForbidden(boolean isRemoveForbidden) {
            this.isRemoveForbidden = isRemoveForbidden;
        }

        public String getRemoveForbiddenReason() {
            return removeForbiddenReason;
        }

        public void setRemoveForbiddenReason(String removeForbiddenReason) {
            this.removeForbiddenReason = removeForbiddenReason;
        }

        public List<CardContentFeature> getCardFeatures() {
            return cardFeatures;
        }

        public void setCardFeatures(List<CardContentFeature> cardFeatures) {
            this.cardFeatures = cardFeatures;
        }

        public List<CardTemplateExtraInfo> getExtraInfo() {
            return extraInfo;
        }

        public String getKeywords() {
            return keywords;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        public boolean isSharedCard() {
            return isSharedCard;
        }

        public void setSharedCard(boolean isSharedCard) {
            this.isSharedCard = isSharedCard;
        }

        public void setExtraInfo(List<CardTemplateExtraInfo> extraInfo) {
            this.extraInfo = extraInfo;
        }

        public boolean isCardShared() {
            return isCardShared;
        }

        public void setCardShared(boolean isCardShared) {
            this.isCardShared = isCardShared;
        }

        public boolean isShareAllowed() {
            return isShareAllowed;
        }

        public void setShareAllowed(boolean isShareAllowed) {
            this.isShareAllowed = isShareAllowed;
        }

        public String getShareForbiddenCardReason() {
            return shareForbiddenCardReason;
        }

        public void setShareForbiddenCardReason(String shareForbiddenCardReason) {
            this.shareForbiddenCardReason = shareForbiddenCardReason;
        }

        public boolean isUnshareCardAllowed() {
            return unshareCardAllowed;
        }

        public void setUnshareCardAllowed(boolean unshareCardAllowed) {
            this.unshareCardAllowed = unshareCardAllowed;
        }

        public String getUnshareForbiddenCardReason() {
            return unshareForbiddenCardReason;
        }

        public void setUnshareForbiddenCardReason(String unshareForbiddenCardReason) {
            this.unshareForbiddenCardReason = unshareForbiddenCardReason;
        }

        public GroupType getGroupType() {
            return groupType;
        }

        public void setGroupType(GroupType groupType) {
            this.groupType = groupType;
        }

        public CardDefinitionType getCardDefinitionType() {
            return cardDefinitionType;
        }

        public void setCardDefinitionType(CardDefinitionType cardDefinitionType) {
            this.cardDefinitionType = cardDefinitionType;
        }

        public String getCardOwnerFirstName() {
            return cardOwnerFirstName;
        }

        public void setCardOwnerFirstName(String cardOwnerFirstName) {
            this.cardOwnerFirstName = cardOwnerFirstName;
        }

        public PunchCardResponse getPunchCardResponse() {
            return punchCardResponse;
        }

        public void setPunchCardResponse(PunchCardResponse punchCardResponse) {
            this.punchCardResponse = punchCardResponse;
        }

        public boolean isExpired() {
            return isExpired;
        }

        public void setExpired(boolean isExpired) {
            this.isExpired = isExpired;
        }

        /**
         * Get if the card number should be shown with spaces
         * @return True if the card number should be shown with spaces, false otherwise
         */
        public boolean isShowCardNumberSpaces() {
            return showCardNumberSpaces;
        }

        /**
         * Set if the card number should be shown with spaces
         * @param showCardNumberSpaces, a boolean indicating if the card number should be shown with spaces
         */
        public void setShowCardNumberSpaces(boolean showCardNumberSpaces) {
            this.showCardNumberSpaces = showCardNumberSpaces;
        }

        /**
         * Maps each response to a CardInstanceDAO in the same order, with capacity preset to the
         * input size. A null list gives null, not an empty list, and a null element gives a null
         * entry because the single-card build returns null for it. Example: [r1, null, r2] becomes
         * [d1, null, d2]. An exception from any element's build aborts the whole call.
         */
        public static List<CardInstanceDAO> build(List<CardInstanceResponse> cardsList) {
            List<CardInstanceDAO> result = null;

            if (cardsList != null) {
                result = new ArrayList<CardInstanceDAO>(cardsList.size());
                for (CardInstanceResponse cardInstance : cardsList) {
                    result.add(CardInstanceDAO.build(cardInstance));
                }
            }
            // May be null, so callers must check before iterating.
            return result;
        }

        /**
         * Returns null for a null card; otherwise a new instance whose fields come from the card
         * itself (ids, numbers, flags, sharing, punch card) and from getAdditionalInformation()
         * (merchant data, terms, description, points, fields, extra info, features). That
         * additional information must be non-null, or the first call on it throws
         * NullPointerException and no instance is returned.
         */
        public static CardInstanceDAO build(CardInstanceResponse card) {
            CardInstanceDAO result = null;

            if (card != null) {
                result = new CardInstanceDAO();
                result.setCardId(card.getCardId());
                result.setCardTemplateId(card.getTemplateId());
                result.setCardImageId(card.getImageId());
                result.setCardNumber(card.getCardNumber());
                result.setBarcodeNumber(card.getBarcodeNumber());
                result.setBarcodeImageId(card.getBarcodeImageId());

                // Each line below that reads merchant or program details calls
                // getAdditionalInformation() again, so every one of them relies on it being
                // non-null.
                result.setMerchantImageId(card.getAdditionalInformation().getMerchantImageId());
                result.setDisclaimerAgreement(card.getAdditionalInformation().getDisclaimerAgreement());
                result.setExpirationDate(card.getExpirationDate());
                result.setProgramName(card.getProgramName());
                result.setNeedsMerchantValidation(card.isNeedsMerchantValidation());
                result.setTermsAndConditions(card.getAdditionalInformation().getTermsAndConditions());
                // The response's program description fills the description field.
                result.setDescription(card.getAdditionalInformation().getProgramDescription());

                result.setTemplateName(card.getTemplateId());   //The template id is used as the template name
                result.setMerchantName(card.getAdditionalInformation().getMerchantName());
                result.setMerchantPhoneNumber(card.getAdditionalInformation().getMerchantPhoneNumber());
                result.setMerchantUrl(card.getAdditionalInformation().getMerchantUrl());
                result.setPoints(card.getAdditionalInformation().getPoints());
                result.setCardFieldContents(card.getAdditionalInformation().getFields());
                result.setNeedsSubscriberValidation(card.isNeedsSubscriberValidation());
                result.setDeletedByMerchant(card.isDeletedByMerchant());
                // updateAllowed and the remove-forbidden flag and reason come from the additional
                // information, while favorite, pin and deletedByMerchant come from the card
                // itself.
                result.setUpdateAllowed(card.getAdditionalInformation().isUpdateAllowed());
                result.setFavorite(card.isFavorite());
                result.setPin(card.getPin());
                result.setRemoveForbidden(card.getAdditionalInformation().isRemoveForbidden());
                result.setRemoveForbiddenReason(card.getAdditionalInformation().getRemoveForbiddenReason());
                result.setExtraInfo(card.getAdditionalInformation().getExtraInfo());
                result.setKeywords(card.getAdditionalInformation().getKeywords());
                // Group type and card definition type are converted with each type's valueOf from
                // the response's values; if valueOf throws for a value, nothing is returned, and
                // through the list overload the whole list build fails.
                result.setGroupType(GroupType.valueOf(card.getGroupType()));
                result.setCardDefinitionType(CardDefinitionType.valueOf(card.getType()));
                result.setSharedCard(card.isSharedCard());
                result.setCardShared(card.isCardShared());
                // Response names differ here: isShareCardAllowed fills shareAllowed and
                // getForbiddenShareCardReason fills shareForbiddenCardReason, and the unshare pair
                // follows the same pattern.
                result.setShareAllowed(card.isShareCardAllowed());
                result.setShareForbiddenCardReason(card.getForbiddenShareCardReason());
                result.setUnshareCardAllowed(card.isUnshareCardAllowed());
                result.setUnshareForbiddenCardReason(card.getForbiddenUnshareCardReason());
                result.setCardOwnerFirstName(card.getCardOwnerFirstName());
                result.setPunchCardResponse(card.getPunchCard());
                // hasPin, hasInformation and updateCardFeature all depend on the feature list set
                // here.
                result.setCardFeatures(card.getAdditionalInformation().getFeatures());
                result.setExpired(card.isExpired());
                result.setShowCardNumberSpaces(card.isShowCardNumberSpaces());
            }
            // Null only when the card passed in was null.
            return result;
        }

        /**
         * True as soon as one entry's feature equals CardFeature.PIN; false when ListUtils.isEmpty
         * reports the list empty or no entry matches. Putting the constant first means an entry
         * whose feature is null compares false instead of throwing. Example: features
         * [INFORMATION, PIN] returns true on the second entry.
         */
        public boolean hasPin() {
            if (!ListUtils.isEmpty(cardFeatures)) {
                for( CardContentFeature feature : cardFeatures) {
                    if (CardFeature.PIN.equals(feature.getFeature())) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Same scan as hasPin but for CardFeature.INFORMATION; the two checks are independent, so
         * a card can report both.
         */
        public boolean hasInformation() {
            if (!ListUtils.isEmpty(cardFeatures)) {
                for( CardContentFeature feature : cardFeatures) {
                    if (CardFeature.INFORMATION.equals(feature.getFeature())) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Merges one feature into cardFeatures. The first entry with the same feature value
         * (compared with ==) takes only the new hasContents flag, and the passed object itself is
         * appended when no entry matches. Example: with [PIN(hasContents false), INFORMATION],
         * passing PIN(true) sets the first entry to true and leaves two entries; passing a third
         * feature value makes three entries, the last being the passed object.
         */
        public void updateCardFeature(CardContentFeature feature) {
            // Creates the list lazily, sized for the single entry about to be added, so a card
            // that had no features can still be updated.
            if (cardFeatures == null) {
                cardFeatures = new ArrayList<CardContentFeature>(1);
            }
            boolean found = false;
            // The !found condition stops the loop at the first match, so only one entry changes
            // even if the list holds duplicates.
            for (int i = 0 ; i < cardFeatures.size() && !found; i++) {
                CardContentFeature cf = cardFeatures.get(i);
                if (cf.getFeature() == feature.getFeature()) {
                    found = true;
                    cf.setHasContents(feature.isHasContents());
                }
            }
            // Reached only when no entry matched, which includes a list that was just created
            // empty.
            if (!found) {
                cardFeatures.add(feature);
            }
        }
    }
