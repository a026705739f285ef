/*
 * Gson maps one mutation record from JSON onto this class, using the snake_case keys named in the
 * SerializedName annotations.
 */
package worker.bayar.digital.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id, deviceId, amountParsed and isMatched are declared non-null. Every other field may be
 * null, and typeParsed and currencyParsed default to null when built in Kotlin.
 */
data class MutationResponse(
    @SerializedName("id") val id: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("merchant_account_id") val merchantAccountId: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("body") val body: String?,
    @SerializedName("posted_at") val postedAt: String?,
    @SerializedName("device_signature") val deviceSignature: String?,
    @SerializedName("signing_hash") val signingHash: String?,
    @SerializedName("amount_parsed") val amountParsed: Long,
    @SerializedName("sender_parsed") val senderParsed: String?,
    @SerializedName("type_parsed") val typeParsed: String? = null,
    @SerializedName("currency_parsed") val currencyParsed: String? = null,
    @SerializedName("is_matched") val isMatched: Boolean
)
