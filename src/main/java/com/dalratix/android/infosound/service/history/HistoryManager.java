/*
 * Keeps received content items in ContentDatabase, one history record per item in HistoryDatabase
 * and each item's typed payload in a separate store chosen by its extra.messageType. setContent
 * writes items, payloads and history records; getContentFilteredId reads an item back and
 * reattaches its payload, appending linked stamp, mounter and relation items. deleteHistory
 * deletes history records and cascades into the content, payload, prefetch and relation stores.
 * The public id-list methods, updateContent and the history lookups build on these. Every public
 * method except the constructor is synchronized on the instance, so calls run one at a time; the
 * only shared state is the Context used to reach each database through getInstance.
 */
package com.dalratix.android.infosound.service.history;

import android.content.Context;
import android.text.TextUtils;

import com.dalratix.android.infosound.service.EncryptedPayload;
import com.dalratix.android.infosound.service.model.AssociationEntry;
import com.dalratix.android.infosound.service.model.ChannelInfo;
import com.dalratix.android.infosound.service.model.CompletionStampInfo;
import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.model.DefaultReceiveConfig;
import com.dalratix.android.infosound.service.model.ExtensionInfo;
import com.dalratix.android.infosound.service.model.GiftInfo;
import com.dalratix.android.infosound.service.model.ImageInfo;
import com.dalratix.android.infosound.service.model.RawReferenceInfo;
import com.dalratix.android.infosound.service.model.ReceiveConfig;
import com.dalratix.android.infosound.service.model.ReferenceInfo;
import com.dalratix.android.infosound.service.model.StampInfo;
import com.dalratix.android.infosound.service.model.StampListInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class HistoryManager {
    /**
     * Used only to obtain database singletons through getInstance on each call; no database
     * reference is cached in a field.
     */
    private Context context;
    
    public HistoryManager(Context context) {
        this.context = null;
        this.context = context;
    }

    // Returns the seq id of an already stored content item, or stores a new one with its history record.
    private int resolveContentId(EncryptedPayload encryptedPayload, String str) {
        // The payload's text acts as the item id and its code as the item type, the same pair
        // every other lookup here uses.
        ContentDatabase instance = ContentDatabase.getInstance(this.context);
        ContentItem findByIdAndType = instance.findByIdAndType(encryptedPayload.text, encryptedPayload.code);
        // An existing item returns its seq id, and no second history record is written for it.
        if (findByIdAndType != null) {
            return findByIdAndType.seqId;
        }
        ContentItem contentItem = new ContentItem();
        contentItem.itemId = encryptedPayload.text;
        contentItem.itemType = encryptedPayload.code;
        contentItem.data = encryptedPayload.rawData;
        contentItem.visible = encryptedPayload.enabled;
        contentItem.enabled = encryptedPayload.encrypted;
        contentItem.retryCount = encryptedPayload.encryptionType;
        // The seq id returned by save is both this method's result and the id of the new history
        // record, so history id and content seq id are the same number.
        int saveItem = instance.save(contentItem);
        // History record layout: contentId holds the item id, packageName the key, retryCount the item type
        // and id the content row id. deleteHistory and getContentFilteredHistoryId read retryCount
        // back as the type.
        ReceiveConfig receiveConfig = new ReceiveConfig();
        receiveConfig.id = saveItem;
        receiveConfig.contentId = contentItem.itemId;
        receiveConfig.packageName = str;
        receiveConfig.enabled = contentItem.visible;
        receiveConfig.retryCount = contentItem.itemType;
        // Only newly created items reach this point, so calling resolveContentId repeatedly for
        // one id and type writes one history record, not one per call.
        HistoryDatabase.getInstance(this.context).saveRecord(receiveConfig);
        return saveItem;
    }

    // Deletes the matching history records together with their content and dependent entries; returns the number of deleted records.
    private int deleteHistory(DefaultReceiveConfig defaultReceiveConfig) {
        HistoryDatabase historyDatabase = HistoryDatabase.getInstance(this.context);
        // The filter may carry an id, a key or an item id and type, as the public callers set;
        // every matching record is returned.
        ReceiveConfig[] findConfigs = historyDatabase.queryRecords(defaultReceiveConfig);
        // With nothing found, nothing is deleted and the final deleteRecords call is skipped, so
        // the result is 0.
        if (findConfigs == null || findConfigs.length <= 0) {
            return 0;
        }
        ContentDatabase contentDatabase = ContentDatabase.getInstance(this.context);
        ContentInfoDatabase contentInfoDatabase = ContentInfoDatabase.getInstance(this.context);
        CouponDatabase couponDatabase = CouponDatabase.getInstance(this.context);
        StampRallyDatabase stampRallyDatabase = StampRallyDatabase.getInstance(this.context);
        PrefetchDatabase prefetchDatabase = PrefetchDatabase.getInstance(this.context);
        CacheImportDatabase cacheImportDatabase = CacheImportDatabase.getInstance(this.context);
        PreviewDatabase previewDatabase = PreviewDatabase.getInstance(this.context);
        RelationDatabase relationDatabase = RelationDatabase.getInstance(this.context);
        int i = 0;
        while (i < findConfigs.length) {
            // Each record's contentId and retryCount name the content item, matching how
            // setContent and resolveContentId fill them.
            ContentItem findByIdAndType = contentDatabase.findByIdAndType(findConfigs[i].contentId, findConfigs[i].retryCount);
            // A record whose item is already gone gets no cascading deletes, but it is still
            // removed by the deleteRecords call at the end.
            if (findByIdAndType != null) {
                contentDatabase.deleteItem(findConfigs[i].contentId, findConfigs[i].retryCount);
                // The item row is already deleted, but its messageType, read before deletion,
                // still chooses which payload store is cleaned.
                if (findByIdAndType.extra != null && findByIdAndType.extra.messageType != null) {
                    String str = findByIdAndType.extra.messageType;
                    if (str.equals("URLMessage")) {
                        contentInfoDatabase.deleteInfo(findConfigs[i].contentId, findConfigs[i].retryCount);
                    } else if (str.equals("GiftMessage")) {
                        couponDatabase.delete(findConfigs[i].contentId, findConfigs[i].retryCount);
                    } else if (str.equals("StampMessage") || str.equals("StampBookMessage")) {
                        // The stamp record is read before it is deleted because its StampListInfo
                        // payload names the child stamps and mounter to remove next.
                        StampRecord findRecord = stampRallyDatabase.findRecord(findConfigs[i].contentId, findConfigs[i].retryCount);
                        stampRallyDatabase.deleteRecord(findConfigs[i].contentId, findConfigs[i].retryCount);
                        if (!(findRecord == null || findRecord.payload == null)) {
                            StampListInfo stampListInfo = (StampListInfo) findRecord.payload;
                            // A single stampId takes precedence; the stampIdList is only walked
                            // when stampId is null.
                            if (stampListInfo.stampId != null) {
                                stampRallyDatabase.deleteRecord(stampListInfo.stampId, stampListInfo.requestType);
                                contentDatabase.deleteItem(stampListInfo.stampId, stampListInfo.requestType);
                            } else if (stampListInfo.stampIdList.size() != 0) {
                                for (String str2 : stampListInfo.stampIdList) {
                                    stampRallyDatabase.deleteRecord(str2, stampListInfo.requestType);
                                    contentDatabase.deleteItem(str2, stampListInfo.requestType);
                                }
                            }
                            // The mounter's rows are removed only when isMounterDeleted returns
                            // true for its id and type; otherwise the mounter item is kept.
                            if (stampListInfo.mounterId != null && stampRallyDatabase.isMounterDeleted(stampListInfo.mounterId, stampListInfo.requestType)) {
                                stampRallyDatabase.deleteRecord(stampListInfo.mounterId, stampListInfo.requestType);
                                contentDatabase.deleteItem(stampListInfo.mounterId, stampListInfo.requestType);
                            }
                        }
                    } else if (!str.equals("StampElement") && !str.equals("MounterElement")) {
                        if (str.equals("PrefetchMessage")) {
                            prefetchDatabase.delete(findConfigs[i].contentId, findConfigs[i].retryCount);
                        } else if (str.equals("CacheImportMessage")) {
                            cacheImportDatabase.deleteEntry(findConfigs[i].contentId, findConfigs[i].retryCount);
                        } else if (str.equals("PreviewMessage")) {
                            previewDatabase.delete(findConfigs[i].contentId, findConfigs[i].retryCount);
                        } else if (str.equals("RelationMessage")) {
                            relationDatabase.delete(findConfigs[i].contentId, findConfigs[i].retryCount);
                        }
                    }
                }
                // setContent stores a prefetch entry's referenceSeqId as the seq id of the item it
                // refers to, which is this record's id, so this finds the prefetch entries that
                // point at the item being deleted. Each returned entry's item and history records
                // are then removed too.
                List<ReferenceInfo> delete_Prefetch = prefetchDatabase.deleteByReferenceSeq(findConfigs[i].id);
                for (ReferenceInfo next : delete_Prefetch) {
                    contentDatabase.deleteItem(next.id, next.requestType);
                    DefaultReceiveConfig defaultReceiveConfig2 = new DefaultReceiveConfig();
                    defaultReceiveConfig2.contentId = next.id;
                    defaultReceiveConfig2.retryCount = next.requestType;
                    historyDatabase.deleteRecords(defaultReceiveConfig2);
                }
                // Relation entries that refer to this item by id and type are returned the same
                // way, and each one's item and history records are removed in turn.
                List<RawReferenceInfo> delete_Relation = relationDatabase.deleteByReference(findConfigs[i].contentId, findConfigs[i].retryCount);
                for (RawReferenceInfo next2 : delete_Relation) {
                    contentDatabase.deleteItem(next2.id, next2.requestType);
                    DefaultReceiveConfig defaultReceiveConfig3 = new DefaultReceiveConfig();
                    defaultReceiveConfig3.contentId = next2.id;
                    defaultReceiveConfig3.retryCount = next2.requestType;
                    historyDatabase.deleteRecords(defaultReceiveConfig3);
                }
            }
            i++;
        }
        // The count of deleted records is what the public callers compare against the number of
        // records they found before deleting.
        return historyDatabase.deleteRecords(defaultReceiveConfig);
    }
    
    /**
     * Takes a list of ContentItem, the key stored as packageName on each history record, and a
     * flag that stamps every item with the current time. Returns -2 for a null or empty list and 1
     * otherwise, whatever the individual saves return.
     */
    public final synchronized int setContent(List list, String str, boolean z) {
        int ret = 1;
        String currentTag = "setContent():"+str;
        if (list == null || list.size() == 0) {
            ret = -2;
        } else {
            // Read once before the loop, so every item in one call gets the same timestamp.
            long currentTimeMillis = System.currentTimeMillis();
            ContentDatabase instance = ContentDatabase.getInstance(this.context);
            for (int i = 0; i < list.size(); i++) {
                ContentItem item = (ContentItem) list.get(i);
                if (z) {
                    item.timestamp = currentTimeMillis;
                }
                int save = instance.save(item);
                // Each cast below assumes the payload class fits its messageType; a mismatch
                // throws ClassCastException and stops the loop with the earlier items already
                // saved.
                String str2 = item.extra != null ? item.extra.messageType : null;
                if (str2 != null) {
                    if (str2.equals("URLMessage")) {
                        ContentInfoDatabase instance2 = ContentInfoDatabase.getInstance(this.context);
                        // The payload's extensionType decides whether it goes to the association
                        // table or the extension info table; getContentFilteredId reads it back
                        // the same way.
                        if ("BroadcastersExtension".equals(((ExtensionInfo) item.extra.payload).extensionType)) {
                            instance2.saveAssociation((AssociationEntry) item.extra.payload);
                        } else {
                            instance2.saveInfo((ExtensionInfo) item.extra.payload);
                        }
                    } else if (str2.equals("GiftMessage")) {
                        CouponDatabase.getInstance(this.context).save((GiftInfo) item.extra.payload);
                    } else if (str2.equals("StampMessage") || str2.equals("StampBookMessage")) {
                        StampRallyDatabase.getInstance(this.context).saveStampMessage((StampListInfo) item.extra.payload);
                    } else if (str2.equals("StampElement")) {
                        StampInfo stampInfo = (StampInfo) item.extra.payload;
                        if (!TextUtils.isEmpty(stampInfo.touchPlayPostQueryId)) {
                            // The post-query id is turned into a content seq id through
                            // resolveContentId, which creates a bare item and a history record
                            // under the same key when none exists yet. For example, id "q1" with
                            // type 3 resolves to the seq id of item (q1, 3).
                            stampInfo.touchPlayPostQuerySeqId = resolveContentId(new EncryptedPayload(item.itemType, stampInfo.touchPlayPostQueryId, null, null, false), str);
                        }
                        // Saved after the seq id is filled in, so the stored element carries it.
                        StampRallyDatabase.getInstance(this.context).saveStampElement((StampInfo) item.extra.payload);
                    } else if (str2.equals("MounterElement")) {
                        StampRallyDatabase.getInstance(this.context).saveMounterElement((CompletionStampInfo) item.extra.payload);
                    } else if (str2.equals("PrefetchMessage")) {
                        ReferenceInfo referenceInfo = (ReferenceInfo) item.extra.payload;
                        // Fills referenceSeqId before the save; deleteHistory later finds this
                        // entry through deleteByReferenceSeq when the referenced item's history
                        // record is deleted.
                        referenceInfo.referenceSeqId = resolveContentId(new EncryptedPayload(referenceInfo.referenceRawId, null, null, false), str);
                        PrefetchDatabase.getInstance(this.context).save((ReferenceInfo) item.extra.payload);
                    } else if (str2.equals("CacheImportMessage")) {
                        CacheImportDatabase.getInstance(this.context).saveEntry((ChannelInfo) item.extra.payload);
                    } else if (str2.equals("PreviewMessage")) {
                        PreviewDatabase.getInstance(this.context).save((ImageInfo) item.extra.payload);
                    } else if (str2.equals("RelationMessage")) {
                        RelationDatabase.getInstance(this.context).save((RawReferenceInfo) item.extra.payload);
                    }
                }
                // Stamp and mounter elements get no history record of their own, so they never
                // appear in getHistoryIdList and are reached only through their stamp message.
                if (str2 == null || !(str2.equals("StampElement") || str2.equals("MounterElement"))) {
                    DefaultReceiveConfig defaultReceiveConfig = new DefaultReceiveConfig();
                    defaultReceiveConfig.contentId = item.itemId;
                    defaultReceiveConfig.retryCount = item.itemType;
                    HistoryDatabase instance3 = HistoryDatabase.getInstance(this.context);
                    ReceiveConfig[] findConfigs = instance3.queryRecords(defaultReceiveConfig);
                    // An existing record is reused only when exactly one matches this item id and
                    // type; with none or several a new record is built.
                    ReceiveConfig receiveConfig = (findConfigs == null || findConfigs.length != 1) ? new ReceiveConfig() : findConfigs[0];
                    // A record with a negative id takes the content seq id, when that is
                    // non-negative, so history id and seq id match. For example, a new item saved
                    // as seq 12 gets a record with id 12, and a later setContent of the same item
                    // finds that record and keeps id 12 while refreshing key, type, time and
                    // flags.
                    if (receiveConfig.id < 0 && save >= 0) {
                        receiveConfig.id = save;
                    }
                    receiveConfig.contentId = item.itemId;
                    receiveConfig.detailType = str2;
                    receiveConfig.packageName = str;
                    receiveConfig.timeValue = item.timestamp;
                    receiveConfig.enabled = item.visible;
                    receiveConfig.retryCount = item.itemType;
                    // A record still carrying a negative id, such as a new record whose content
                    // save returned a negative value, is not written.
                    if (receiveConfig.id >= 0) {
                        instance3.saveRecord(receiveConfig);
                    }
                }
            }
        }
        return ret;
    }

    // Deletes the history records with the given id; returns their ids, or null if not all of them were deleted.
    public final synchronized List getHistoryIdsById(int i) {
        List list;
        DefaultReceiveConfig defaultReceiveConfig = new DefaultReceiveConfig();
        defaultReceiveConfig.id = i;
        // Queried before deleting, since deleteHistory removes these rows and the ids are needed
        // for the result.
        ReceiveConfig[] findConfigs = HistoryDatabase.getInstance(this.context).queryRecords(defaultReceiveConfig);
        int deleteHistory = deleteHistory(defaultReceiveConfig);
        list = null;
        // A null query result gives a delete count of 0 and also yields null. For example, two
        // records found and two deleted gives their two ids; two found and one deleted gives null.
        if (!(findConfigs == null || findConfigs.length != deleteHistory)) {
            list = new ArrayList();
            for (int i2 = 0; i2 < findConfigs.length; i2++) {
                list.add(Integer.valueOf(findConfigs[i2].id));
            }
        }
        return list;
    }

    // Deletes the history records with the given key and the records of their items; returns their ids, or null if not all of them were deleted.
    public final synchronized List getHistoryIdListByKey(String str) {
        List list;
        DefaultReceiveConfig defaultReceiveConfig = new DefaultReceiveConfig();
        defaultReceiveConfig.packageName = str;
        // The records are read before deleteHistory removes them, so their ids and item ids are
        // still available afterwards.
        ReceiveConfig[] findConfigs = HistoryDatabase.getInstance(this.context).queryRecords(defaultReceiveConfig);
        int deleteHistory = deleteHistory(defaultReceiveConfig);
        list = null;
        if (!(findConfigs == null || findConfigs.length != deleteHistory)) {
            list = new ArrayList();
            for (int i = 0; i < findConfigs.length; i++) {
                list.add(Integer.valueOf(findConfigs[i].id));
                DefaultReceiveConfig defaultReceiveConfig2 = new DefaultReceiveConfig();
                defaultReceiveConfig2.contentId = findConfigs[i].contentId;
                // A second pass filters only by the item's id, leaving key and type unset, and
                // goes through the same cascade; its count is ignored and does not affect the
                // returned list.
                deleteHistory(defaultReceiveConfig2);
            }
        }
        return list;
    }

    /**
     * Returns null when no item has this id and type. Otherwise the item comes first, with its
     * payload reloaded from its store when one is found, followed for stamp and relation messages
     * by the linked items.
     */
    public final synchronized List getContentFilteredId(String str, int i) {
        List list = null;
        synchronized (this) {
            String currentTag = "getContentFilteredID():"+str;
            ContentDatabase instance = ContentDatabase.getInstance(this.context);
            ContentItem findByIdAndType = instance.findByIdAndType(str, i);
            if (findByIdAndType != null) {
                list = new ArrayList();
                String str2 = findByIdAndType.extra != null ? findByIdAndType.extra.messageType : null;
                // An item without a messageType is returned as ContentDatabase gave it.
                if (str2 == null) {
                    list.add(findByIdAndType);
                } else if (str2.equals("URLMessage")) {
                    ContentInfoDatabase instance2 = ContentInfoDatabase.getInstance(this.context);
                    ExtensionInfo readExtension = instance2.loadInfo(str, i);
                    if (readExtension != null) {
                        // For this extension type the association entry is preferred, falling back
                        // to the extension info when no association row exists.
                        if ("BroadcastersExtension".equals(readExtension.extensionType)) {
                            AssociationEntry readAssociation = instance2.loadAssociation(str, i);
                            if (readAssociation != null) {
                                findByIdAndType.extra.payload = readAssociation;
                            } else {
                                findByIdAndType.extra.payload = readExtension;
                            }
                        } else {
                            findByIdAndType.extra.payload = readExtension;
                        }
                    }
                    list.add(findByIdAndType);
                } else if (str2.equals("GiftMessage")) {
                    GiftInfo readGift = CouponDatabase.getInstance(this.context).load(str, i);
                    if (readGift != null) {
                        findByIdAndType.extra.payload = readGift;
                    }
                    list.add(findByIdAndType);
                } else if (str2.equals("StampMessage") || str2.equals("StampBookMessage") || str2.equals("StampElement") || str2.equals("MounterElement")) {
                    StampRallyDatabase instance3 = StampRallyDatabase.getInstance(this.context);
                    StampRecord findRecord = instance3.findRecord(str, i);
                    if (findRecord != null) {
                        // The stamp record's own type picks the payload class, which can differ
                        // from the item's messageType checked above.
                        if (findRecord.type.equals("StampMessage") || findRecord.type.equals("StampBookMessage")) {
                            findByIdAndType.extra.payload = (StampListInfo) findRecord.payload;
                        } else if (findRecord.type.equals("StampElement")) {
                            findByIdAndType.extra.payload = (StampInfo) findRecord.payload;
                        } else if (findRecord.type.equals("MounterElement")) {
                            findByIdAndType.extra.payload = (CompletionStampInfo) findRecord.payload;
                        }
                    }
                    list.add(findByIdAndType);
                    // A stamp message adds its single stamp and then its mounter; a stamp book
                    // message adds each stamp in stampIdList in order and then the mounter. A
                    // child is skipped when its item, its extra or its stamp record is missing.
                    if (findRecord != null && str2.equals("StampMessage")) {
                        ContentItem findByIdAndType2 = instance.findByIdAndType(((StampListInfo) findRecord.payload).stampId, ((StampListInfo) findRecord.payload).requestType);
                        StampRecord findRecord2 = instance3.findRecord(((StampListInfo) findRecord.payload).stampId, ((StampListInfo) findRecord.payload).requestType);
                        if (!(findByIdAndType2 == null || findByIdAndType2.extra == null || findRecord2 == null)) {
                            findByIdAndType2.extra.payload = (StampInfo) findRecord2.payload;
                            list.add(findByIdAndType2);
                        }
                        findByIdAndType2 = instance.findByIdAndType(((StampListInfo) findRecord.payload).mounterId, ((StampListInfo) findRecord.payload).requestType);
                        findRecord2 = instance3.findRecord(((StampListInfo) findRecord.payload).mounterId, ((StampListInfo) findRecord.payload).requestType);
                        if (!(findByIdAndType2 == null || findByIdAndType2.extra == null || findRecord2 == null)) {
                            findByIdAndType2.extra.payload = (CompletionStampInfo) findRecord2.payload;
                            list.add(findByIdAndType2);
                        }
                    } else if (findRecord != null && str2.equals("StampBookMessage")) {
                        for (String sb : ((StampListInfo) findRecord.payload).stampIdList) {
                            ContentItem findByIdAndType3 = instance.findByIdAndType(sb, ((StampListInfo) findRecord.payload).requestType);
                            StampRecord findRecord2 = instance3.findRecord(sb, ((StampListInfo) findRecord.payload).requestType);
                            if (!(findByIdAndType3 == null || findByIdAndType3.extra == null || findRecord2 == null)) {
                                findByIdAndType3.extra.payload = (StampInfo) findRecord2.payload;
                                list.add(findByIdAndType3);
                            }
                        }
                        ContentItem findByIdAndType4 = instance.findByIdAndType(((StampListInfo) findRecord.payload).mounterId, ((StampListInfo) findRecord.payload).requestType);
                        // The parent's record variable is reused here for the mounter's record;
                        // the parent record is not read again after this line.
                        findRecord = instance3.findRecord(((StampListInfo) findRecord.payload).mounterId, ((StampListInfo) findRecord.payload).requestType);
                        if (!(findByIdAndType4 == null || findByIdAndType4.extra == null || findRecord == null)) {
                            findByIdAndType4.extra.payload = (CompletionStampInfo) findRecord.payload;
                            list.add(findByIdAndType4);
                        }
                    }
                } else if (str2.equals("PrefetchMessage")) {
                    ReferenceInfo readItem = PrefetchDatabase.getInstance(this.context).readItem(str, i);
                    if (readItem != null) {
                        findByIdAndType.extra.payload = readItem;
                    }
                    list.add(findByIdAndType);
                } else if (str2.equals("CacheImportMessage")) {
                    ChannelInfo loadEntry = CacheImportDatabase.getInstance(this.context).loadEntry(str, i);
                    if (loadEntry != null) {
                        findByIdAndType.extra.payload = loadEntry;
                    }
                    list.add(findByIdAndType);
                } else if (str2.equals("PreviewMessage")) {
                    ImageInfo readItem2 = PreviewDatabase.getInstance(this.context).readItem(str, i);
                    if (readItem2 != null) {
                        findByIdAndType.extra.payload = readItem2;
                    }
                    list.add(findByIdAndType);
                } else if (str2.equals("RelationMessage")) {
                    RawReferenceInfo readItem3 = RelationDatabase.getInstance(this.context).readItem(str, i);
                    if (readItem3 != null) {
                        findByIdAndType.extra.payload = readItem3;
                    }
                    list.add(findByIdAndType);
                    if (readItem3 != null) {
                        // The relation entry's extraId and seqId are used as the related item's id
                        // and type. The related item and its own expansion follow the relation
                        // item, so a relation to a stamp message gives [relation, stamp message,
                        // stamp, mounter]. The recursive call takes the same monitor again, which
                        // Java locks allow.
                        List contentFilteredId = getContentFilteredId(readItem3.extraId, readItem3.seqId);
                        if (!(contentFilteredId == null || contentFilteredId.isEmpty())) {
                            list.addAll(contentFilteredId);
                        }
                    }
                } else {
                    list.add(findByIdAndType);
                }
            }
        }
        return list;
    }

    /**
     * Maps a unique id and code to an item id and type, then returns the same expanded list as
     * getContentFilteredId; null when no item matches.
     */
    public final synchronized List getContentFilteredUniqueId(String str, String str2) {
        String currentTag = "getContentFilteredUniqueId():" + str + " / " + str2;
        ContentItem findByUniqueIdAndCode = ContentDatabase.getInstance(this.context).findByUniqueIdAndCode(str, str2);
        if (findByUniqueIdAndCode != null) {
            return getContentFilteredId(findByUniqueIdAndCode.itemId, findByUniqueIdAndCode.itemType);
        }
        return null;
    }

    /**
     * Returns ids of enabled history records from queryRecordsByPackage, leaving out stamp and
     * mounter element records. Unlike the other list methods it never returns null; with no
     * matches the list is empty.
     */
    public final synchronized List getHistoryIdList(String str, List list) {
        String str2;
        String currentTag = "getHistoryIDList():" + str + " / " + list;
        HistoryDatabase instance = HistoryDatabase.getInstance(this.context);
        ReceiveConfig[] findConfigsByPackage = instance.queryRecordsByPackage(str, list);
        List arrayList = new ArrayList();
        if (!(findConfigsByPackage == null || findConfigsByPackage.length <= 0 || findConfigsByPackage.length <= 0)) {
            for (int i = 0; i < findConfigsByPackage.length; i++) {
                str2 = findConfigsByPackage[i].detailType;
                // A null or empty detailType counts as a normal record and is kept if enabled.
                if (str2 == null || TextUtils.isEmpty(str2) || (!"StampElement".equals(findConfigsByPackage[i].detailType) && !"MounterElement".equals(findConfigsByPackage[i].detailType))) {
                    if (findConfigsByPackage[i].enabled) {
                        arrayList.add(Integer.valueOf(findConfigsByPackage[i].id));
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns true only when both the content item and its history record exist, and then both are
     * saved with a fresh timestamp. A null payload or an empty text returns false without touching
     * storage.
     */
    public final synchronized boolean updateContent(EncryptedPayload encryptedPayload) {
        boolean z = false;
        synchronized (this) {
            if (encryptedPayload != null) {
                if (!TextUtils.isEmpty(encryptedPayload.getText())) {
                    String text = encryptedPayload.getText();
                    long currentTimeMillis = System.currentTimeMillis();
                    ContentDatabase instance = ContentDatabase.getInstance(this.context);
                    ContentItem findByIdAndType = instance.findByIdAndType(text, encryptedPayload.code);
                    if (findByIdAndType != null) {
                        HistoryDatabase instance2 = HistoryDatabase.getInstance(this.context);
                        ReceiveConfig queryRecord = instance2.queryRecord(text, encryptedPayload.code);
                        if (queryRecord != null) {
                            findByIdAndType.timestamp = currentTimeMillis;
                            // With no stored data the new data and the payload's code are filled
                            // in; with different data the data and both flags are replaced; with
                            // equal bytes, compared by Arrays.equals, only the timestamps change.
                            if (findByIdAndType.data == null) {
                                findByIdAndType.data = encryptedPayload.rawData;
                                findByIdAndType.itemType = encryptedPayload.code;
                            } else if (!Arrays.equals(findByIdAndType.data, encryptedPayload.rawData)) {
                                findByIdAndType.data = encryptedPayload.rawData;
                                findByIdAndType.enabled = encryptedPayload.encrypted;
                                findByIdAndType.retryCount = encryptedPayload.encryptionType;
                            }
                            queryRecord.timeValue = currentTimeMillis;
                            // The item and the record are written separately, so a failure between
                            // the two saves leaves only the item updated.
                            instance.save(findByIdAndType);
                            instance2.saveRecord(queryRecord);
                            z = true;
                        }
                    }
                }
            }
        }
        return z;
    }

    /**
     * Looks up a history record by item id and type; the result is whatever queryRecord gives,
     * which may be null.
     */
    public final synchronized ReceiveConfig getHistoryEntry(String str, int i) {
        return HistoryDatabase.getInstance(this.context).queryRecord(str, i);
    }

    /**
     * Resolves only when exactly one record has this id. The record's contentId and retryCount serve
     * as item id and type.
     */
    public final synchronized List getContentFilteredHistoryId(int i) {
        List contentFilteredId;
        contentFilteredId = null;
        synchronized (this) {
            String currentTag = "getContentFilteredHistoryID():" + i;
            DefaultReceiveConfig defaultReceiveConfig = new DefaultReceiveConfig();
            defaultReceiveConfig.id = i;
            ReceiveConfig[] queryRecords = HistoryDatabase.getInstance(this.context).queryRecords(defaultReceiveConfig);
            if (queryRecords != null && queryRecords.length == 1) {
                contentFilteredId = getContentFilteredId(queryRecords[0].contentId, queryRecords[0].retryCount);
            }
        }
        return contentFilteredId;
    }

    /**
     * Returns the single record with this id, or null when there are none or several.
     */
    public final synchronized ReceiveConfig getHistoryEntryById(int i) {
        ReceiveConfig receiveConfig = null;
        synchronized (this) {
            DefaultReceiveConfig defaultReceiveConfig = new DefaultReceiveConfig();
            defaultReceiveConfig.id = i;
            ReceiveConfig[] queryRecords = HistoryDatabase.getInstance(this.context).queryRecords(defaultReceiveConfig);
            if (queryRecords != null && queryRecords.length == 1) {
                receiveConfig = queryRecords[0];
            }
        }
        return receiveConfig;
    }

    /**
     * True only when the item returned by findLatestPublic has exactly this id and type; false
     * when that call returns null.
     */
    public final synchronized boolean isCurrentContent(String str, int i) {
        boolean z = false;
        synchronized (this) {
            ContentItem findLatestPublic = ContentDatabase.getInstance(this.context).findLatestPublic();
            if (findLatestPublic != null) {
                if (findLatestPublic.itemId.equals(str) && findLatestPublic.itemType == i) {
                    z = true;
                }
            }
        }
        return z;
    }
}
