/*
 * Turns a boolean expression written between braces into reverse Polish order once, in the
 * constructor, using the shunting-yard method. It then evaluates that token list against field
 * values from a ViewModel. Operands are field names or the literals true and false, and operators
 * come from BooleanOperator. Evaluation reads tokens without changing them, so one instance can be
 * evaluated many times.
 */
package com.prilavik.one.text.expression

import com.prilavik.one.app.ViewModel
import com.prilavik.one.logging.AppLogger
import java.util.LinkedList
import java.util.Stack

class RpnExpression(infixString: String) {
    private val tokens = mutableListOf<String>()

    init {
        // Without braces, substringAfter and substringBefore return the whole string, so a bare
        // expression parses too.
        val evaluateString = infixString.substringAfter("{").substringBefore("}")

        // Splits before and after each parenthesis, each '!' and each pair of '&' or '|', keeping
        // the delimiters as tokens.
        val splitOnOperators = "(?<=[()!]|[&|]{2})|(?=[()!]|[&|]{2})".toRegex()
            .split(evaluateString)
            .filter { it.isNotEmpty() }

        val operatorStack = Stack<String>()

        for (s in splitOnOperators) {
            val token = s.trim()
            if (token.isEmpty()) {
                continue
            }

            val tokenAsOp = BooleanOperator.fromSymbol(token)

            if (tokenAsOp != null) {
                while (operatorStack.isNotEmpty() &&
                        BooleanOperator.fromSymbol(operatorStack.peek()) != null) {
                    val topOperator = BooleanOperator.fromSymbol(operatorStack.peek()) ?: continue
                    // Pops only operators that bind tighter than the incoming one, and stops at
                    // '(' because fromSymbol returns null for it. For example, a && !b || c
                    // becomes a b ! && c ||.
                    if (tokenAsOp.comparePrecedence(topOperator) >= 0) {
                        break
                    }
                    tokens.add(operatorStack.pop())
                }
                operatorStack.push(token) // push operator on stack

            } else if (token == "(") {
                operatorStack.push(token)
            } else if (token == ")") {
                // An unmatched ')' empties the stack, and peek then throws EmptyStackException.
                while (operatorStack.peek() != "(") {
                    tokens.add(operatorStack.pop())
                }
                operatorStack.pop()
            } else {
                // operand
                tokens.add(token)
            }
        }
        while (operatorStack.isNotEmpty()) {
            tokens.add(operatorStack.pop())
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun evaluate(viewModel: ViewModel): Boolean? {
        val operandStack = LinkedList<Boolean?>()
        for (rpnElement in tokens) {
            val operator = BooleanOperator.fromSymbol(rpnElement)
            if (operator == null) {
                // Operand
                val field = viewModel.getField(rpnElement)
                // A name with no field that is not true or false (ignoring case) pushes null,
                // which the operators treat as true.
                if (field == null) {
                    // No field was found, either it is a value or a fail
                    operandStack.push(
                        if (rpnElement.equals("true", true) ||
                            rpnElement.equals("false", true)
                        ) rpnElement.toBoolean()
                        else null
                    )
                } else {
                    when (val value = field.value) {
                        null -> operandStack.push(null)
                        is String -> operandStack.push(value.toBoolean())
                        is Boolean -> operandStack.push(value)
                        else -> {
                            AppLogger.logError(
                                "RPN.Evaluate Visibility: dataField.mValue is not null but has " +
                                        "a type not supported"
                            )
                            // A field value of any other type counts as true after the error is
                            // logged.
                            operandStack.push(true)
                        }
                    }
                }
            } else {
                if (operator == BooleanOperator.NotOperator) {
                    // Unary operator - pop one from stack
                    val a = operandStack.pop()
                    operandStack.push(operator.apply(null, a))
                } else {
                    // Binary operator - pop two from stack
                    val a = operandStack.pop()
                    val b = operandStack.pop()
                    operandStack.push(operator.apply(a, b))
                }
            }
        }

        // An empty expression leaves nothing to pop, and LinkedList.pop then throws
        // NoSuchElementException.
        return operandStack.pop()
    }
}
