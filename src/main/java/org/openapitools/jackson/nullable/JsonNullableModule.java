/*
 * Registers serializers, deserializers, a type modifier and a bean serializer modifier for
 * JsonNullable with Jackson when the module is added to a mapper.
 */
package org.openapitools.jackson.nullable;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.json.PackageVersion;
import com.fasterxml.jackson.databind.Module;

/**
 * Jackson module enabling support for handling {@link JsonNullable} types.
 */
@SuppressWarnings("serial")
public class JsonNullableModule extends Module {

    private final String NAME = "JsonNullableModule";

    @Override
    public void setupModule(SetupContext setupContext) {
        setupContext.addSerializers(new JsonNullableSerializers());
        setupContext.addDeserializers(new JsonNullableDeserializers());
        setupContext.addTypeModifier(new JsonNullableTypeModifier());
        setupContext.addBeanSerializerModifier(new JsonNullableBeanSerializerModifier());
    }

    /**
     * Returns the Jackson version.
     *
     * @return the Jackson version
     */
    @Override
    public Version version() {
        // Reports the version constant from the jackson-core PackageVersion class.
        return PackageVersion.VERSION;
    }

    @Override
    public String getModuleName() {
        return NAME;
    }

    @Override
    public int hashCode() {
        // Every instance shares one hash because the hash comes from the fixed name, which matches
        // identity equality.
        return NAME.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return this == other;
    }
}
