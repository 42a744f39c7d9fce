// Stand-in for the Paper server API: a change an item makes to an attribute.
package org.bukkit.attribute;

public record AttributeModifier(String getName, double getAmount, Operation getOperation) {
    public enum Operation {
        ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1
    }
}
