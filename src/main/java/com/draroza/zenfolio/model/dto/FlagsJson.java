package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.EnumSet;

/**
 * JSON form of the service's flag enums (AccessMask, PhotoFlags): an EnumSet travels as one string
 * of comma-separated constant names, for example "ProtectOriginals, ProtectExtraLarge".
 */
public final class FlagsJson {

    private FlagsJson() {
    }

    /**
     * Writes the set's names in declaration order, joined by ",".
     */
    public static class Serializer extends JsonSerializer<EnumSet<?>> {
        @Override
        public void serialize(EnumSet<?> value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            StringBuilder names = new StringBuilder();
            for (Enum<?> flag : value) {
                if (names.length() > 0) {
                    names.append(',');
                }
                names.append(flag.name());
            }
            gen.writeString(names.toString());
        }
    }

    /**
     * Reads the comma-separated names back into an EnumSet; blanks around a name are ignored and
     * an empty string gives an empty set.
     */
    abstract static class Deserializer<E extends Enum<E>> extends JsonDeserializer<EnumSet<E>> {
        private final Class<E> type;

        Deserializer(Class<E> type) {
            this.type = type;
        }

        @Override
        @SuppressWarnings("unchecked")
        public EnumSet<E> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            String text = p.getValueAsString();
            if (text == null) {
                return (EnumSet<E>) ctxt.handleUnexpectedToken(EnumSet.class, p);
            }
            EnumSet<E> flags = EnumSet.noneOf(type);
            for (String name : text.split(",")) {
                name = name.trim();
                if (name.length() > 0) {
                    try {
                        flags.add(Enum.valueOf(type, name));
                    } catch (IllegalArgumentException e) {
                        return (EnumSet<E>) ctxt.handleWeirdStringValue(type, name, "not one of the %s names", type.getSimpleName());
                    }
                }
            }
            return flags;
        }
    }

    public static class AccessMaskDeserializer extends Deserializer<AccessMask> {
        public AccessMaskDeserializer() {
            super(AccessMask.class);
        }
    }

    public static class PhotoFlagsDeserializer extends Deserializer<PhotoFlags> {
        public PhotoFlagsDeserializer() {
            super(PhotoFlags.class);
        }
    }
}
