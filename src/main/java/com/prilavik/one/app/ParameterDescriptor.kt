/*
 * Holds an action parameter's name, direction and mapping with value equality, so that
 * MethodDescriptor can compare parameter lists.
 */
package com.prilavik.one.app

class ParameterDescriptor {
    val type:ParamDirection?
    val name: String?
    val description: String?

    constructor(metadata: ViewModel.ViewModelFactory.ActionParameter) {
        this.name = metadata.name
        // The direction code goes through ParamDirection.fromCode, and description holds the
        // mapping rather than a description.
        this.type = ParamDirection.fromCode(metadata.direction)
        this.description = metadata.mapping
    }

	override fun equals(other: Any?): Boolean {
                if(this === other)
            return true

        if(other == null || javaClass != other.javaClass)
            return false

        other as ParameterDescriptor

        // All three fields must match, and null equals null.
        return type == other.type &&
               name == other.name &&
               description == other.description
    }

    /**
     * Uses the same fields as equals, in a different order, which keeps the hash consistent with
     * equality.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }
}
