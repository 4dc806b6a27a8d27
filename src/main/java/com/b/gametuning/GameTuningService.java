/*
 * Defines a Binder IPC contract with five int-returning calls: CPU, GPU and memory tuning, reading
 * the tuning state, and enabling tuning. A caller turns an IBinder into the interface with
 * TuningServiceStub.asInterface, which yields either the local object or a TuningServiceProxy. The
 * proxy writes DESCRIPTOR and the arguments into a Parcel and sends it under a transaction code.
 * The service side's onTransact checks the token, reads the arguments in the same order, calls the
 * concrete method and writes a no-exception marker followed by the result.
 */
package com.b.gametuning;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public  interface GameTuningService  extends IInterface{
	
	public abstract     int  applyCpuTuning(int on) throws RemoteException;
	
	public abstract     int  applyGpuTuning(int on_off) throws RemoteException ;
	
	public abstract     int  applyMemoryTuning(int on_off) throws RemoteException;

	public abstract 	int  getTuningState() throws RemoteException;

	public abstract 	int  setTuningEnabled(boolean bEnable)throws RemoteException;
	
	
	
	
	/**
	 * Service-side base: a concrete subclass supplies the five methods, and onTransact turns each
	 * incoming transaction into one of those calls.
	 */
	static     abstract   class  TuningServiceStub extends android.os.Binder implements GameTuningService{
	
       
		/**
		 * Returns null for a null binder. Returns the binder's local GameTuningService for
		 * DESCRIPTOR when it has one, so in-process calls skip marshalling; otherwise it wraps the
		 * binder in a proxy.
		 */
		public static   GameTuningService asInterface (IBinder  binder){
			
			if(binder == null){
				
				return null;
			}
			
			android.os.IInterface  iface = binder.queryLocalInterface(DESCRIPTOR);
			
			if (iface != null&& (iface instanceof GameTuningService )){
		          return (GameTuningService)iface;  
			}
			
			return  new TuningServiceProxy(binder);
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			
			switch (code){
			
			    // Answers an interface query with DESCRIPTOR, without a token check.
			    case INTERFACE_TRANSACTION:{
			    
			    	reply.writeString(DESCRIPTOR);
			    	return true;
			    }
			    
				case TRANSACTION_applyCpuTuning: {
					
					// enforceInterface rejects a Parcel whose leading token is not DESCRIPTOR,
					// throwing SecurityException before any argument is read.
					data.enforceInterface(DESCRIPTOR);
					
					int  state = data.readInt();
					
					int   _result = applyCpuTuning(state);
					
					// The no-exception marker must come before the result, because the proxy calls
					// readException and only then readInt.
					reply.writeNoException();
					reply.writeInt(_result);
					
					return true;
				}
				
				case TRANSACTION_applyGpuTuning:{
					
					data.enforceInterface(DESCRIPTOR);
					
					int           state =  data.readInt();
					
					int           _result =  applyGpuTuning(state);
					
					reply.writeNoException();
					reply.writeInt(_result);
					
					return true;
					
				}
				
				case TRANSACTION_applyMemoryTuning :{
					
					data.enforceInterface(DESCRIPTOR);
					
					int       state = data.readInt();
					
					int       _result =  applyMemoryTuning(state);
					
					reply.writeNoException();
					reply.writeInt(_result);
					
				    return true;
				}
				
				case TRANSACTION_getTuningState:{
					
					data.enforceInterface(DESCRIPTOR);
					
					int  _result   =  getTuningState();
					
					reply.writeNoException();
					reply.writeInt(_result);
					
					return true;
					
				}
				
				case TRANSACTION_setTuningEnabled:{
					
					data.enforceInterface(DESCRIPTOR);
					
					// The boolean travels as an int: zero is false and any other value is true, so
					// the proxy's 1 for true reads back as true.
					boolean    bEnabled  =  (0 != data.readInt());
					
					int       _result =  setTuningEnabled(bEnabled);
					
					reply.writeNoException();
					reply.writeInt(_result);
					
					return true;
				}
				
				
			}
			
			// Codes other than the five calls and the interface query go to Binder's default
			// handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		
		/**
		 * Client side for a binder in another process: each call builds a request Parcel,
		 * transacts synchronously and decodes the reply.
		 */
		private   static    class   TuningServiceProxy   implements  GameTuningService{
			
			
			
			/**
			 * The binder every transaction is sent to; asBinder hands it back.
			 */
			private IBinder   remote;
			
			@Override
			public IBinder asBinder() {
				
				return remote;
			}
            
			TuningServiceProxy(IBinder remote){
				
				this.remote = remote;
			}
			
			
			@Override
			public int applyCpuTuning(int on) throws RemoteException {
				
				
				// Both Parcels come from a pool and are recycled in the finally block, so they are
				// returned even when transact or readException throws.
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        int _result;
		        
		        try {
		        	
		        	 _data.writeInterfaceToken(DESCRIPTOR);
		        	 _data.writeInt(on);
		        	 
		        	 // Flags 0 makes the call synchronous: it blocks until the service has written
		        	 // the reply.
		        	 remote.transact(TRANSACTION_applyCpuTuning, _data, _reply, 0);
		        	 // Rethrows an exception the service recorded in place of the no-exception
		        	 // marker; otherwise the int result follows.
		        	 _reply.readException();
		        	 _result = _reply.readInt();
		        	
		        }finally{
		        	 _reply.recycle();
		        	 _data.recycle();
		        }
		        

				
				return _result;
			}

			@Override
			public int applyGpuTuning(int on_off) throws RemoteException {
				
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                _data.writeInt(on_off);
	                remote.transact(TRANSACTION_applyGpuTuning, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readInt();
	            } finally {
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
	        }

	        @Override
			public int applyMemoryTuning(int on_off) throws RemoteException {
	        	
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                _data.writeInt(on_off);
	                remote.transact(TRANSACTION_applyMemoryTuning, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readInt();
	            } finally {
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
	        }
			
			

	       	@Override
	       	public int getTuningState() throws RemoteException {

	       		Parcel _data = Parcel.obtain();
	       		Parcel _reply = Parcel.obtain();
	       		int _result;
	       		try {
	       			_data.writeInterfaceToken(DESCRIPTOR);
	       			// No arguments are written, so the request holds only the interface token.
	       			remote.transact(TRANSACTION_getTuningState, _data, _reply, 0);
	       			_reply.readException();
	       			_result = _reply.readInt();
	       		} finally {
	       			_reply.recycle();
	       			_data.recycle();
	       		}
	       		return _result;
	       	}

	       	@Override
	       	public int setTuningEnabled(boolean bEnable) throws RemoteException {
	       		Parcel _data = Parcel.obtain();
	       		Parcel _reply = Parcel.obtain();
	       		int _result;
	       		try {
	       			_data.writeInterfaceToken(DESCRIPTOR);
	       			_data.writeInt(bEnable ? 1 : 0);
	       			remote.transact(TRANSACTION_setTuningEnabled, _data, _reply, 0);
	       			_reply.readException();
	       			_result = _reply.readInt();
	       		} finally {
	       			_reply.recycle();
	       			_data.recycle();
	       		}
	       		return _result;
	       	}

			
			
		}
		
	}
	
	
	// Constants
	public static final java.lang.String DESCRIPTOR = "com.enhance.gameservice.IGameTuningService";
	
	/**
	 * Codes start at FIRST_CALL_TRANSACTION and go up by one per call, 0 to 4. Proxy and stub must
	 * agree on each, or a request runs the wrong method.
	 */
	static final int TRANSACTION_applyCpuTuning = (IBinder.FIRST_CALL_TRANSACTION + 0);
	
	static final int TRANSACTION_applyGpuTuning = (IBinder.FIRST_CALL_TRANSACTION + 1);
	
	static final int TRANSACTION_applyMemoryTuning = (IBinder.FIRST_CALL_TRANSACTION + 2);
	
	static final int TRANSACTION_getTuningState = (IBinder.FIRST_CALL_TRANSACTION + 3);
	
	static final int TRANSACTION_setTuningEnabled = (IBinder.FIRST_CALL_TRANSACTION + 4);
	

}
