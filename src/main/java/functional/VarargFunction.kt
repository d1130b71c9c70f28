package functional

import kotlin.jvm.internal.FunctionBase

/**
 * A function that takes a variable number of arguments.
 */
@SinceKotlin(version = "1.3")
public interface VarargFunction<out R> : Function<R>, FunctionBase<R> {
    /**
     * The number of the arguments that this function receives.
     */
    public override val arity: Int
    /**
     * Invokes this function with arguments from the [args] array, the 0th array element is mapped to the 0th argument, etc.
     */
    public fun invokeVararg(vararg args: Any?): R
}
