/*
 * Holds a packet's feature, type and command together with their packed integer form, built either
 * by splitting a packed value or by shifting the three parts together. For example, feature 2,
 * type RESPONSE (2) and command 5 pack to (2<<9)+(2<<7)+5 = 1285.
 */
package packet;

import app.ixdazo.ByteCodec;

import java.util.Objects;

public class CommandHeader {
    /**
     * Packed layout: feature from bit 9, type in bits 7-8, command in bits 0-6.
     */
    private final int feature;
    private final int command;
    private final PacketType type;
    private final int packed;

    CommandHeader(int packed) {
        this.packed = packed;
        this.feature = ByteCodec.extractBits(packed, 9, 7);
        this.type = PacketType.fromValue(ByteCodec.extractBits(packed, 7, 2));
        this.command = ByteCodec.extractBits(packed, 0, 7);
    }

    CommandHeader(int feature, PacketType type, int command) {
        this.feature = feature;
        this.type = type;
        this.command = command;
        this.packed = this.pack();
    }

    private int pack() {
        // Parts are added after shifting without masking, so command must stay within 0-127 and
        // the type value within 0-3 for the fields to stay apart.
        return this.shift(feature, 9) + this.shift(type.getValue(), 7) + this.shift(command, 0);
    }

    private int shift(int value, int shift) {
        return value << shift;
    }

    public int getCommand() {
        return command;
    }

    public int getFeature() {
        return feature;
    }

    public PacketType getType() {
        return type;
    }

    public int getPacked() {
        return packed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommandHeader that = (CommandHeader) o;
        // Equality and hashCode use only command and type; headers differing only in feature
        // compare equal.
        return !(command != that.command || type != that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(command, type);
    }

    @Override
    public String toString() {
        return "Command{" +
                "type=" + type +
                ", feature=" + ByteCodec.toHexString(feature) +
                ", command=" + ByteCodec.toHexString(command) +
                '}';
    }
}
