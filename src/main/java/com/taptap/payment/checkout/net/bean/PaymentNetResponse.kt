/*
 * Models a payment response as either Success with a typed payload or Failed with a
 * ResultErrorBean, and decodes JSON into the matching one. The nested Serializer reads the
 * "success" field as a boolean and hands the whole element to that subclass's serializer; callers
 * build it through the companion's reified serializer() so the payload type is fixed at the call
 * site.
 */
package com.taptap.payment.checkout.net.bean

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * payment 网络请求成功或者失败的返回
 */
@Serializable
sealed class PaymentNetResponse<T> {

    var success: String = ""

    companion object {
        /**
         * Reification lets serializer<T>() resolve the payload serializer from the type argument
         * alone.
         */
        inline fun <reified T> serializer(): Serializer<T> =
            Serializer(kotlinx.serialization.serializer<T>())
    }

    @Serializable
    data class Failed(var data: ResultErrorBean) : PaymentNetResponse<ResultErrorBean>()

    @Serializable
    data class Success<T>(var data: T) : PaymentNetResponse<T>()

    /*
    根据 "success" 字段选择 Success 或 Failed 的 Serializer
     */
    class Serializer<T>(private val serializer: KSerializer<T>) :
        JsonContentPolymorphicSerializer<PaymentNetResponse<*>>(
            PaymentNetResponse::class) {
        public override fun selectDeserializer(element: JsonElement): KSerializer<out PaymentNetResponse<*>> {
            // A missing field gives null and reaches the else branch, while a value that is not a
            // boolean literal throws from the accessor before the when runs.
            return when (element.jsonObject["success"]?.jsonPrimitive?.boolean) {
                true -> {
                    Success.serializer(serializer)
                }

                false -> {
                    Failed.serializer()
                }

                else -> {
                    throw SerializationException("RESPONSE data structure is invalid")
                }
            }
        }
    }

}
