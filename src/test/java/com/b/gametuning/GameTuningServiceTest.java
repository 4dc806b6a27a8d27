/*
 * Tests the binder stub of GameTuningService against TuningService. The client from asInterface is
 * a separate proxy, and every call is marshalled through parcels to the service. A null binder
 * yields no interface. A transaction with another interface token is refused with a
 * SecurityException and leaves the service state unchanged.
 */
package com.b.gametuning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TuningService;

@RunWith(RobolectricTestRunner.class)
public class GameTuningServiceTest {
	@Test
	public void everyCallTravelsThroughTheProxyAndBack() throws Exception {
		TuningService service = new TuningService();
		GameTuningService client = GameTuningService.TuningServiceStub.asInterface(service);
		// Not the same object, so each call below goes through transact and back rather than
		// straight to the service.
		assertNotSame(service, client);

		assertEquals(TuningService.ENABLED, client.setTuningEnabled(true));
		assertEquals(2, client.applyCpuTuning(2));
		assertEquals(1, client.applyGpuTuning(1));
		assertEquals(3, client.applyMemoryTuning(3));
		assertEquals(TuningService.ENABLED | TuningService.CPU | TuningService.GPU | TuningService.MEMORY,
				client.getTuningState());
		// Disabling returns the state that remains: the ENABLED bit is cleared while the CPU, GPU
		// and MEMORY bits stay set.
		assertEquals(TuningService.CPU | TuningService.GPU | TuningService.MEMORY, client.setTuningEnabled(false));
		assertEquals(service.getTuningState(), client.getTuningState());
	}

	@Test
	public void nullBinderGivesNoInterface() {
		assertNull(GameTuningService.TuningServiceStub.asInterface(null));
	}

	@Test
	public void wrongInterfaceTokenIsRefused() throws Exception {
		TuningService service = new TuningService();
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInterfaceToken("some.other.Service");
		data.writeInt(1);
		service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
		try {
			// The reply holds the exception the service wrote, and readException rethrows it here.
			reply.readException();
			throw new AssertionError("a foreign token was taken");
		} catch (SecurityException expected) {
			// The int written after the foreign token never reaches the service, so its state is
			// still 0.
			assertEquals(0, service.getTuningState());
		} finally {
			data.recycle();
			reply.recycle();
		}
	}
}
