package com.torsarel.janebi.items;

/**
 * The shopping info the splash loads: the file and stuff field groups and the shop's details.
 */
public class ShippingInfoItem {
    private SiteFieldsItem fileFields, stuffFields;
    private InfoFieldsItem infoField;

    public void setFileFields(SiteFieldsItem _fileFields) {
        fileFields = _fileFields;
    }

    public void setInfoField(InfoFieldsItem _infoField) {
        infoField = _infoField;
    }

    public void setStuffFields(SiteFieldsItem _stuffFields) {
        stuffFields = _stuffFields;
    }
}
