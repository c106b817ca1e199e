package com.draroza.zenfolio.model.dto;

/**
 * Flags of an access descriptor; a set of them travels as one comma-separated string (see
 * FlagsJson).
 */
public enum AccessMask {
    None, HideDateCreated, HideDateModified, HideDateTaken, HideMetaData, HideUserStats,
    HideVisits, NoCollections, NoPrivateSearch, NoPublicSearch, NoRecentList, ProtectExif,
    ProtectXXLarge, ProtectExtraLarge, ProtectLarge, ProtectMedium, ProtectOriginals,
    ProtectGuestbook, NoPublicGuestbookPosts, NoPrivateGuestbookPosts,
    NoAnonymousGuestbookPosts, ProtectComments, NoPublicComments, NoPrivateComments,
    NoAnonymousComments, PasswordProtectOriginals, UnprotectCover, ProtectAll
}
