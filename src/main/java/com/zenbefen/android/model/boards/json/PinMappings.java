/*
 * Builds one list of Pin objects from the digital, analog and virtual groups held in its public
 * fields, and sorts that list by pin index. Digital and analog pins are flagged as PWM when their
 * label appears in the pwm group. A null group is skipped, and the analog bounds fall back to 0
 * and 1023 when there is no analog group.
 */
package com.zenbefen.android.model.boards.json;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PinMappings {

    /**
     * Orders pins by ascending getIndex(). Equal indices compare as 0, so the stable
     * Collections.sort keeps them in insertion order: digital, then analog, then virtual.
     */
    private static final Comparator<Pin> PIN_COMPARATOR = new Comparator<Pin>() {
        @Override
        public int compare(Pin left, Pin right) {
            final int result;
            final int lhs = left.getIndex();
            final int rhs = right.getIndex();
            if (lhs < rhs) {
                result = -1;
            } else if (lhs == rhs) {
                result = 0;
            } else {
                result = 1;
            }
            return result;
        }
    };

    public PwmGroup pwm;

    public PinsGroup analog;

    public PinsGroup digital;

    public VirtualGroup virtual;

    private static Pin createDigital(String label, int pin, boolean pwm) {
        return new Pin(label, pin, PinType.DIGITAL, pwm);
    }

    private static Pin createAnalog(String label, int pin, boolean pwm) {
        return new Pin(label, pin, PinType.ANALOG, pwm);
    }

    private static Pin createVirtual(String label, int pin) {
        return new Pin(label, pin, PinType.VIRTUAL, false);
    }

    public List<Pin> preparePins() {
        List<Pin> result = new ArrayList<>();
        if (digital != null) {
            for (Map.Entry<String, Integer> entry : digital.pins.entrySet()) {
                String label = entry.getKey();
                // PWM is matched by label, not by pin number. A null pwm group marks no pin as
                // PWM.
                result.add(createDigital(label, entry.getValue(), pwm != null && pwm.pins.contains(label)));
            }
        }
        if (analog != null) {
            for (Map.Entry<String, Integer> entry : analog.pins.entrySet()) {
                String label = entry.getKey();
                result.add(createAnalog(label, entry.getValue(), pwm != null && pwm.pins.contains(label)));
            }
        }
        if (virtual != null) {
            // Both ends of pinsRange are inclusive, so the range [0, 3] yields V0, V1, V2 and V3.
            // The array must hold at least two elements.
            for (int i = virtual.pinsRange[0], last = virtual.pinsRange[1]; i <= last; i++) {
                result.add(createVirtual("V" + i, i));
            }
        }
        // Pins from different groups that share an index are both kept; sorting only places them
        // next to each other.
        Collections.sort(result, PIN_COMPARATOR);
        return result;
    }

    public int getAnalogMin() {
        return analog == null ? 0 : analog.getMin();
    }

    public int getAnalogMax() {
        return analog == null ? 1023 : analog.getMax();
    }
}
