/*
 * Carries an attachment upload whose content travels inline in JSON: Jackson maps the properties
 * filename, type, data and size onto the constructor, and the values stay in final fields. As a
 * ConvertibleAttachmentUpload it joins the visitor dispatch and hands itself to the visitor's
 * overload for this type.
 */
package de.braretix.connect.api.workstream.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.connect.api.workstream.converter.AttachmentUploadConverterVisitor;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ApiFile implements ConvertibleAttachmentUpload
{
    private final String _name;
    private final String _type;
    private final String _data;
    private final long _size;

    public ApiFile(@JsonProperty("filename") String name,
                   @JsonProperty("type") String type,
                   @JsonProperty("data") String data,
                   @JsonProperty("size") long size)
    {
        _name = name;
        _type = type;
        _data = data;
        _size = size;
    }

    @Nonnull
    public String getName()
    {
        return _name;
    }

    @Nonnull
    public String getType()
    {
        return _type;
    }

    @Nonnull
    public String getData()
    {
        return _data;
    }

    public long getSize()
    {
        return _size;
    }


    /**
     * Double dispatch: the static type of this selects the visitor overload that takes an ApiFile.
     */
    @Override
    public void accept(AttachmentUploadConverterVisitor visitor) {
        visitor.visit(this);
    }
}
