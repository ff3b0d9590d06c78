package com.cv.media.c.server.model;

/** A tag drawn on a card: its content, type, place and who may see it. */
public class MetaTag {
    private String acl;
    private String content;
    private String dataType;
    private TagType type;
    private Placement position;

    public String getAcl() { return acl; }
    public String getContent() { return content; }
    public String getDataType() { return dataType; }
    public TagType getType() { return type; }
    public Placement getPosition() { return position; }
}
