package com.bravara.isz.androidcockpit.util;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

public class ResizableCyclicBarrierWrapper {

	private CyclicBarrier mCyclicBarrier;
	private Runnable mBarrierAction;

	public ResizableCyclicBarrierWrapper(int parties, Runnable barrierAction) {
		this.mCyclicBarrier = new CyclicBarrier(parties, barrierAction);
		this.mBarrierAction = barrierAction;
	}

	public void addParty() {
		// Builds a new barrier with one more party and the same action; threads already waiting
		// stay on the previous barrier.
		mCyclicBarrier = new CyclicBarrier(mCyclicBarrier.getParties()+1, mBarrierAction);
	}

	public void await() throws InterruptedException, BrokenBarrierException {
		mCyclicBarrier.await();
	}

}
