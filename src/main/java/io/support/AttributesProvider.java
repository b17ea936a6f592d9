/*
 * Supplies a map of attribute values keyed by name, of any object type.
 */
package io.support;

import java.util.Map;

public interface AttributesProvider
{
    Map<String, Object> getAttributes();
}
