// Stand-in for the device's game tuning service (another program, not on these machines): it
// keeps the cpu, gpu and memory settings applied and whether tuning is enabled, and answers from
// them: each apply answers the value applied, and getTuningState and setTuningEnabled answer
// the bits ENABLED, CPU, GPU and MEMORY of the settings in force.
package standin;

import android.os.IBinder;

import com.b.gametuning.GameTuningService;

public class TuningService extends GameTuningService.TuningServiceStub {
    public static final int ENABLED = 1;
    public static final int CPU = 2;
    public static final int GPU = 4;
    public static final int MEMORY = 8;

    private boolean enabled = false;
    private int cpu = 0;
    private int gpu = 0;
    private int memory = 0;

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public synchronized int applyCpuTuning(int on) {
        cpu = on;
        return cpu;
    }

    @Override
    public synchronized int applyGpuTuning(int onOff) {
        gpu = onOff;
        return gpu;
    }

    @Override
    public synchronized int applyMemoryTuning(int onOff) {
        memory = onOff;
        return memory;
    }

    @Override
    public synchronized int getTuningState() {
        return (enabled ? ENABLED : 0) | (cpu != 0 ? CPU : 0) | (gpu != 0 ? GPU : 0) | (memory != 0 ? MEMORY : 0);
    }

    @Override
    public synchronized int setTuningEnabled(boolean enable) {
        enabled = enable;
        return getTuningState();
    }
}
