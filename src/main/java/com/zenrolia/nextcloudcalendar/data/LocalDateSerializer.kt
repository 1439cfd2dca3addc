/*
 * Converts LocalDate to and from a plain string for kotlinx serialization, so CalendarItem dates
 * are written as ISO yyyy-MM-dd text and read back by LocalDate.parse, whose default ISO format
 * accepts that same text.
 */
package com.zenrolia.nextcloudcalendar.data

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object LocalDateSerializer : KSerializer<LocalDate> {
   override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("LocalDateSerializer", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: LocalDate) = encoder.encodeString(DateTimeFormatter.ISO_DATE.format(value))

    override fun deserialize(decoder: Decoder): LocalDate = LocalDate.parse(decoder.decodeString())

}
