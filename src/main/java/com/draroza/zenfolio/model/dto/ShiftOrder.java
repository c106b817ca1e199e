package com.draroza.zenfolio.model.dto;

/**
 * Orders a photo set can be sorted into by ReorderPhotoSet.
 */
public enum ShiftOrder {
    CreatedAsc, CreatedDesc, TakenAsc, TakenDesc, TitleAsc, TitleDesc, SizeAsc, SizeDesc,
    FileNameAsc, FileNameDesc
}
