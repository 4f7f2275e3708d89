/*
 * Checks that MidiFile parses Standard MIDI Files into tracks of notes with start times, a tick
 * rate and a total length, and that it rejects bad input with MidiFileException. The bundled songs
 * are read from the app's assets. The small files are built byte by byte by the file helper.
 */
package pl.weldevo.pianos.midi;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class MidiFileTest {

    private static MidiFile bundled(String name) throws Exception {
        // The name is both the file name under src/main/assets/midis, without its .mid ending, and
        // the name passed to MidiFile.
        return new MidiFile(Files.readAllBytes(Paths.get("src/main/assets/midis", name + ".mid")), name);
    }

    /**
     * The result is the note count summed over all tracks.
     */
    private static int notes(MidiFile midi) {
        int n = 0;
        for (MidiTrack track : midi.getTracks()) n += track.getNotes().size();
        return n;
    }

    /**
     * This builds a six-byte MThd header and one MTrk chunk. Format, track count and track length
     * each fill only the low byte of a big-endian field, so each must stay under 256. Division is
     * split into its high and low bytes.
     */
    private static byte[] file(int format, int tracks, int division, int... track) {
        int[] head = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, format, 0, tracks, division >> 8, division & 0xFF,
                'M', 'T', 'r', 'k', 0, 0, 0, track.length};
        byte[] data = new byte[22 + track.length];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i < 22 ? head[i] : track[i - 22]);
        return data;
    }

    @Test
    public void readsTheBundledSongs() throws Exception {
        // format 0 with running status and velocity-0 note offs, 96 ticks apart; the others format 1
        MidiFile twinkle = bundled("twinkle_twinkle");
        assertEquals(14, notes(twinkle));
        // The third note starts two gaps of 96 ticks after the first, at 192.
        assertEquals(192, twinkle.getTracks().get(0).getNotes().get(2).getStartTime());
        assertEquals(30, notes(bundled("ode_to_joy")));
        assertEquals(29, notes(bundled("frere_jacques")));
    }

    @Test
    public void tempoGivesTicksPerMillisecond() throws Exception {
        // 96 ticks per quarter note at 600000 us per quarter note; 500000 us when no tempo event
        assertEquals(0.16, bundled("twinkle_twinkle").getTicksPerMillisecond(), 1e-9);
        // The track holds a note on for MIDI 60 at velocity 90, a note off 96 ticks later, then
        // end of track.
        MidiFile noTempo = new MidiFile(file(0, 1, 96, 0, 0x90, 60, 90, 96, 0x80, 60, 0, 0, 0xFF, 0x2F, 0), "t");
        // 96 ticks per the default 500 ms gives 0.192.
        assertEquals(0.192, noTempo.getTicksPerMillisecond(), 1e-9);
        // The total length ends with the note off at tick 96.
        assertEquals(96, noTempo.getTotalTicks());
    }

    @Test
    public void badDataThrows() {
        // A null array must also throw MidiFileException, not some other exception.
        byte[][] bad = {null, "not a midi file".getBytes(),
                file(2, 1, 96, 0, 0xFF, 0x2F, 0),         // format 2
                file(0, 1, 0xE728, 0, 0xFF, 0x2F, 0),     // SMPTE division
                file(0, 1, 96, 0, 0x90, 60),              // cut off
                file(0, 1, 96, 0, 60, 90, 0xFF, 0x2F, 0), // data byte without status
                file(1, 2, 96, 0, 0xFF, 0x2F, 0)};        // a track missing
        for (byte[] data : bad) {
            assertThrows(MidiFileException.class, () -> new MidiFile(data, "bad"));
        }
    }
}
