package unnamed;

import javax.microedition.lcdui.Graphics;

public class ProgressBar extends LoadingBar implements Runnable {

	public ProgressListener		listener;         
	public int value;            
	public int maxValue;     
	public int sleepMillis;
	public volatile boolean running;	
	
	public BaseScreen screen;
	public Thread worker;

	public ProgressBar( BaseScreen scr, int max, ProgressListener lis) {
                
		super(scr,max);
		this.screen = scr;
		maxValue = max;
		value = 0;
		// Pause between ticks, in milliseconds.
		sleepMillis = 100; //default
		running = false;
		setListener(lis);
	}

	public void start() {
		try{    
			// Each start counts from 0 again. load fires only after the worker thread has
			// started.
			value = 0;  // always restart counting from 0        
			running = true;
			worker = new Thread(this);
			worker.start();
			if(listener!=null)listener.load();
		}
		catch(Exception e) {
			System.out.println( "ProgressEx.start(): new Thead start failed: " + e );
		}
	}

	//Stops the running progress bar.  
	public void stop() {
		// Cleared first so run() leaves its loop after its current pause. stop then blocks,
		// polling every 10 ms.
		running = false;

		//wait until worker thread stops

		while (worker.isAlive()) {
			screen.sleep(10L);
		}

		if (listener != null){
			listener.unload();
		}
	}

	//runnable interface
	public void run() {
		// running is volatile, so the worker sees the change made by stop() on another thread.
		while (this.running) {
			screen.sleep(sleepMillis);
			if (listener != null){
				listener.tick();
			}
		}
	}
                
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public void paint(Graphics g){
		if(listener!=null){                
			listener.paint(g,maxValue,value);
		}
	}

	//Advances the progress by one step while running.    
	public void onTick(Object p) {  
		if (this.running) {                
			value++;                
			// Capped at maxValue. With max 5, value goes 1 to 5 and then stays at 5.
			if (value > maxValue) {
				value = maxValue;   //pin to maximum.
			}
		} else {
			System.out.println("ProgressEx.progressChanged(Object): ProgressEx didn't call start()");
		}                
	}

}
