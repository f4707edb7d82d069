/*
 * Wraps an action definition as a value object whose equality and hash use the name, the list of
 * ParameterDescriptors and the serviceName stored as returnType.
 */
package com.prilavik.one.app

class MethodDescriptor(metadata: ViewModel.ViewModelFactory.ActionDefinition, viewModel: ViewModel) {
    private val name: String? = metadata.name
    val parameters = metadata.parameters.map { ParameterDescriptor(it) }
    private val returnType: String? = metadata.serviceName

	override fun equals(other: Any?): Boolean {
                if(this === other) {
            return true
        }

        // Comparing classes means an instance is never equal to an instance of a subclass.
        if(other == null || javaClass != other.javaClass) {
            return false
        }

        other as MethodDescriptor

        // The parameter lists compare element by element through ParameterDescriptor.equals, in
        // order.
        return name == other.name &&
               parameters == other.parameters &&
               returnType == other.returnType
    }

    /**
     * Uses the same three fields as equals, combined with the multiplier 31, so equal descriptors
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + parameters.hashCode()
        result = 31 * result + (returnType?.hashCode() ?: 0)
        return result
    }
}
