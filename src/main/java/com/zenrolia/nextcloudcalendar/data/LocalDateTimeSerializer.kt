/*
 * Lets kotlinx.serialization store LocalDateTime values as plain strings, formatting one way and
 * parsing back the other.
 */
package com.zenrolia.nextcloudcalendar.data

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes ISO local date-times without an offset, which LocalDateTime.parse reads back; malformed
 * input makes parse throw.
 */
object LocalDateTimeSerializer : KSerializer<LocalDateTime> {
   /**
    * Declared as a primitive STRING, so formats write the value as one string field, not as a
    * structure.
    */
   override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("LocalDateTimeSerializer", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: LocalDateTime) = encoder.encodeString(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(value))

    /**
     * Nanoseconds are written only when non-zero and are read back exactly, so saving and loading
     * keeps the value equal.
     */
    override fun deserialize(decoder: Decoder): LocalDateTime = LocalDateTime.parse(decoder.decodeString())

}
