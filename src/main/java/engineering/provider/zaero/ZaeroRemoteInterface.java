package engineering.provider.zaero;

import java.rmi.Remote;
import java.rmi.RemoteException;

import sorcer.service.Context;

/**
 * Remote interface of the Zaero provider.
 */
public interface ZaeroRemoteInterface extends Remote {

	/**
	 * A failed solver run reaches the caller as a RemoteException.
	 */
	Context executeZaero(Context context) throws RemoteException;

}
