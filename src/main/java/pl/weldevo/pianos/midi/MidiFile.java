/*
 * Parses the byte array once, at construction: readFile checks the MThd header, then walks the
 * chunks, giving each MTrk to readTrack and skipping the rest. Two fields bound every read, the
 * cursor pos and the limit end; require checks against end, which readFile narrows to the current
 * chunk, so a track cannot read into the next one. readTrack pairs note-on and note-off events by
 * channel and key into MidiNote lists, records the first tempo meta event and raises totalTicks to
 * its track's length. Malformed input throws MidiFileException with the path before the message.
 */
package pl.weldevo.pianos.midi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Standard MIDI File (format 0 or 1, ticks-per-quarter division) read into note tracks.
 * Note times are in ticks; the first tempo event found sets the tempo (default 120 bpm).
 */
public class MidiFile {
    private static final int DEFAULT_TEMPO = 500000; // microseconds per quarter note

    private final String path;
    private final byte[] data;
    private int pos;
    private int end; // end of the chunk being read

    private final List<MidiTrack> tracks = new ArrayList<>();
    private int ticksPerQuarter;
    /**
     * Zero until a tempo meta event is read; it is stored only while still zero, so the first one
     * in any track wins for the whole file.
     */
    private int tempo;
    private long totalTicks;

    public MidiFile(byte[] data, String path) throws MidiFileException {
        this.path = path;
        // Null becomes an empty array, so readFile throws the missing-header error.
        this.data = data != null ? data : new byte[0];
        this.end = this.data.length;
        readFile();
    }

    public List<MidiTrack> getTracks() {
        return Collections.unmodifiableList(tracks);
    }

    /** The last tick of the longest track (its end-of-track position). */
    public long getTotalTicks() {
        return totalTicks;
    }

    public double getTicksPerMillisecond() {
        // Example: 480 ticks per quarter at the default 500000 microseconds gives 480 * 1000 /
        // 500000 = 0.96 ticks per millisecond.
        return ticksPerQuarter * 1000.0 / (tempo > 0 ? tempo : DEFAULT_TEMPO);
    }

    private void readFile() throws MidiFileException {
        if (data.length < 14 || !"MThd".equals(readId())) {
            throw error("not a MIDI file (no MThd header)");
        }
        long headerLength = readInt(4);
        // The length must cover the three 16-bit fields; a longer header is allowed, and its extra
        // bytes are passed over by the jump to headerEnd.
        if (headerLength < 6 || headerLength > data.length - pos) {
            throw error("bad header length " + headerLength);
        }
        int headerEnd = pos + (int) headerLength;
        int format = (int) readInt(2);
        int trackCount = (int) readInt(2);
        int division = (int) readInt(2);
        if (format != 0 && format != 1) {
            throw error("unsupported MIDI format " + format);
        }
        if ((division & 0x8000) != 0) {
            throw error("SMPTE time division is not supported");
        }
        if (division == 0) {
            throw error("zero ticks per quarter note");
        }
        ticksPerQuarter = division;
        pos = headerEnd;

        int found = 0;
        // Chunks that are not MTrk are skipped without being counted; the loop stops after
        // trackCount tracks even if bytes remain.
        while (found < trackCount && pos < data.length) {
            String id = readId();
            long length = readInt(4);
            if (length > data.length - pos) {
                throw error("truncated " + id + " chunk");
            }
            // Set only after the length check, so end never passes data.length.
            end = pos + (int) length;
            if ("MTrk".equals(id)) {
                readTrack();
                found++;
            }
            // Continues after the chunk however much readTrack consumed, e.g. when an end-of-track
            // event comes before the chunk's last byte.
            pos = end;
            end = data.length;
        }
        if (found == 0) {
            throw error("no MTrk chunk");
        }
        if (found < trackCount) {
            throw error("truncated: " + found + " of " + trackCount + " tracks");
        }
    }

    private void readTrack() throws MidiFileException {
        List<int[]> notes = new ArrayList<>(); // {startTime, channel, noteNumber, duration}, in start order
        // channel << 7 | number is unique because number is below 128: channel 1, note 60 gives
        // 188.
        Map<Integer, ArrayDeque<int[]>> open = new HashMap<>(); // channel << 7 | number -> open notes, oldest first
        long tick = 0;
        int status = 0;
        boolean endOfTrack = false;

        while (pos < end && !endOfTrack) {
            tick += readVarLength();
            // Start times and durations are stored as int, so a longer track is refused.
            if (tick > Integer.MAX_VALUE) {
                throw error("track too long");
            }
            int b = readByte();
            // Running status: a data byte reuses the last channel status; after a sysex or meta
            // event status is 0, so a data byte there throws.
            if (b >= 0x80) {
                status = b;
            } else if (status >= 0x80 && status < 0xF0) {
                pos--; // running status: b is the first data byte
            } else {
                throw error("data byte without status at " + (pos - 1));
            }

            if (status < 0xF0) {
                int type = status & 0xF0;
                int channel = status & 0x0F;
                if (type == 0x80 || type == 0x90) {
                    int number = readByte() & 0x7F;
                    int velocity = readByte() & 0x7F;
                    Integer key = channel << 7 | number;
                    // A note-on with velocity 0 closes a note, like a note-off.
                    if (type == 0x90 && velocity > 0) {
                        int[] note = {(int) tick, channel, number, 0};
                        notes.add(note);
                        ArrayDeque<int[]> queue = open.get(key);
                        if (queue == null) {
                            open.put(key, queue = new ArrayDeque<>());
                        }
                        queue.addLast(note);
                    } else {
                        ArrayDeque<int[]> queue = open.get(key);
                        // Notes of one key close oldest first: on at 0, on at 10, off at 20, off
                        // at 30 give durations 20 and 20. An off with no open note is ignored.
                        int[] note = queue != null ? queue.pollFirst() : null;
                        if (note != null) {
                            note[3] = (int) tick - note[0];
                        }
                    }
                } else {
                    // Program change and channel pressure carry one data byte, the other channel
                    // messages two.
                    skip(type == 0xC0 || type == 0xD0 ? 1 : 2);
                }
            } else if (status == 0xF0 || status == 0xF7) {
                status = 0;
                skip(readVarLength());
            } else if (status == 0xFF) {
                status = 0;
                int metaType = readByte();
                long length = readVarLength();
                if (metaType == 0x51 && length == 3 && tempo == 0) {
                    tempo = (int) readInt(3);
                } else if (metaType == 0x2F) {
                    // Bytes after end of track are not read; readFile resumes at the chunk's end.
                    endOfTrack = true;
                    skip(length);
                } else {
                    skip(length);
                }
            } else {
                throw error(String.format("unexpected status byte 0x%02X", status));
            }
        }

        // Notes still open when the track ends last up to its final tick: on at 100, end at 400
        // gives 300.
        for (ArrayDeque<int[]> queue : open.values()) {
            for (int[] note : queue) {
                note[3] = (int) tick - note[0];
            }
        }
        List<MidiNote> midiNotes = new ArrayList<>(notes.size());
        for (int[] n : notes) {
            midiNotes.add(new MidiNote(n[0], n[1], n[2], n[3]));
        }
        tracks.add(new MidiTrack(midiNotes));
        // Includes the delta of the end-of-track event, so a trailing rest counts.
        totalTicks = Math.max(totalTicks, tick);
    }

    private String readId() throws MidiFileException {
        require(4);
        String id = new String(data, pos, 4, StandardCharsets.ISO_8859_1);
        pos += 4;
        return id;
    }

    private int readByte() throws MidiFileException {
        require(1);
        return data[pos++] & 0xFF;
    }

    /** Big-endian unsigned integer of up to four bytes. */
    private long readInt(int bytes) throws MidiFileException {
        require(bytes);
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            value = value << 8 | (data[pos++] & 0xFF);
        }
        return value;
    }

    /** Variable-length quantity: up to four bytes of seven bits each, high bit set on all but the last. */
    private long readVarLength() throws MidiFileException {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            int b = readByte();
            // Example: 81 00 gives (1 << 7) | 0 = 128; four bytes carry at most 28 bits.
            value = value << 7 | (b & 0x7F);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw error("variable-length number longer than four bytes at " + pos);
    }

    private void skip(long bytes) throws MidiFileException {
        require(bytes);
        pos += (int) bytes;
    }

    private void require(long bytes) throws MidiFileException {
        if (bytes > end - pos) {
            throw error("truncated data at " + pos);
        }
    }

    private MidiFileException error(String message) {
        return new MidiFileException(path + ": " + message);
    }
}
