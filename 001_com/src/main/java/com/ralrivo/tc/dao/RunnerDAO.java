/*
 * Connects to a CORBA ORB, activates its root POA so local case servants can be turned into remote
 * ICase references, and polls the naming service on a timer for work. Each poll lists the naming
 * context's bindings and resolves those whose first name component starts with "TA" as ITester
 * objects. It passes every non-null empty work line of each tester to the
 * RunnerResourceEventListener. If the naming service lookup fails, the listener's sourcingFailed
 * is called. The ORB and POA built by the constructor are shared by translateCase and every timer
 * run.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.tester.ICase;
import com.ralrivo.tc.tester.ICaseHelper;
import com.ralrivo.tc.tester.ICasePOA;
import com.ralrivo.tc.tester.ITester;
import com.ralrivo.tc.tester.ITesterHelper;
import com.ralrivo.tc.tester.IWorkLine;
import com.ralrivo.tc.tester.RunnerResourceEventListener;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/**
 * 
 * 另一个线程来负责数据源，定时去ORB查找并处理
 *
 */
public class RunnerDAO implements IRunnerDAO{
	
	private ORB orb = null;
	private POA rootPOA = null;
	private RunnerResourceEventListener runner;

	private Timer timer = null;
	
	static Logger log = Logger.getLogger(RunnerDAO.class);

    /**
     * The args go straight to ORB.init. Activating the POA manager here lets the root POA dispatch
     * calls to servants that translateCase registers.
     */
    public RunnerDAO(RunnerResourceEventListener runner, String[] args) throws AdapterInactive, InvalidName {

        this.runner = runner;
        orb = ORB.init(args, null);

        org.omg.CORBA.Object obj = orb.resolve_initial_references("RootPOA");
        rootPOA = POAHelper.narrow(obj);
        rootPOA.the_POAManager().activate();

    }

	@Override
	public ICase translateCase(ICasePOA tcase) throws ServantNotActive, WrongPolicy{
		
        // Both exceptions from servant_to_reference are passed to the caller; ICaseHelper.narrow
        // then types the reference.
        org.omg.CORBA.Object ref = rootPOA.servant_to_reference(tcase);

        return ICaseHelper.narrow(ref);
	}


	@Override
	public void startSourcing1(){
		// Only one timer runs at a time, so repeated calls do nothing until stopSourcing clears
		// it.
		if (timer == null) {
			timer = new Timer();
			// query the naming service immediately, then every 10 seconds
			timer.schedule(new FindWorkLinetask1(), 0L, 10000L);
		}
	}

	@Override
	public void stopSourcing(){
		// A cancelled java.util.Timer cannot take new tasks, so the field is reset to null and the
		// next startSourcing1 builds a fresh one.
		if (timer != null){
			timer.cancel();
			timer = null;
		}
	}

	
	public class FindWorkLinetask1 extends TimerTask {
		@Override
		public void run() {
			try {
				org.omg.CORBA.Object objRef = orb.resolve_initial_references("NameService");
				
				NamingContext ncRef = NamingContextHelper.narrow(objRef);
				
				BindingIteratorHolder bih = new BindingIteratorHolder();
				BindingListHolder blh = new BindingListHolder();
				// Asking for up to Integer.MAX_VALUE entries puts every binding into blh in one
				// call, so the iterator in bih is never read.
				ncRef.list(Integer.MAX_VALUE, blh, bih);
				
		        Binding[] bindings = blh.value;
		        
		        for (int i = 0 ; i < bindings.length ; i++) {
		            // Only the first component of each binding name is checked and logged.
		            NameComponent[] nc = bindings[i].binding_name;
		            log.debug("测试机名:["+nc[0].id+"]");

		            if(nc[0].id.startsWith("TA")){
		            	
		            	// Each tester has its own try, so one tester that cannot be reached or
		            	// answered is logged and the loop goes on to the next binding.
		            	try {
		            		ITester  tester = ITesterHelper.narrow(ncRef.resolve(nc));
		            		IWorkLine[] wls = tester.getEmptyWorkLine();
		                	log.debug("Empty WL数量:"+ wls.length);		
		                	
							for(int ii =0 ; ii<wls.length ; ii++){
								IWorkLine wl=wls[ii];
								// A null slot in the returned array is logged with its index and
								// skipped.
								if(null==wl){
									log.debug("测试机名:"+nc[0].id+"没有空闲的WL: WL ID＄1\ufffd7"+ii);
								} else{
									runner.workLineAvalible(wl);
								}
							}
							log.debug("测试机名:["+nc[0].id+"] WL处理完毕");
		            	} catch (Exception te) {
		            		log.error("测试机名:["+nc[0].id+"]", te);
		            	}
		            }
		        }
	        } catch (Exception nbe) {
				// Catching here lets run return normally, so the timer keeps polling after a
				// failed lookup.
				nbe.printStackTrace();
				runner.sourcingFailed(nbe.getLocalizedMessage());
	        }
		}
		
		
		
	}
}
