package com.bravara.isz.androidcockpit.util;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.Phaser;

public class ResizableCyclicBarrierWrapper {

	private final Phaser mCyclicBarrier;
	private Runnable mBarrierAction;

	public ResizableCyclicBarrierWrapper(int parties, Runnable barrierAction) {
		this.mCyclicBarrier = new Phaser(parties) {
			@Override
			protected boolean onAdvance(int phase, int registeredParties) {
				if (mBarrierAction != null) mBarrierAction.run();
				return false;
			}
		};
		this.mBarrierAction = barrierAction;
	}

	public void addParty() {
		// Registers one more party on the same barrier, so threads already waiting wait for it too.
		mCyclicBarrier.register();
	}

	public void await() throws InterruptedException, BrokenBarrierException {
		mCyclicBarrier.awaitAdvanceInterruptibly(mCyclicBarrier.arrive());
	}

}
