/*
 * Client-side RMI proxy for SerialService. Each method hands its Method object and arguments to
 * the RemoteRef given at construction, then casts the returned object to the declared type.
 * RuntimeException and RemoteException pass through unchanged; any other checked exception is
 * wrapped in UnexpectedException, because the interface declares only RemoteException. The four
 * Method objects are looked up once in the static block and shared by all instances.
 */
package org.cylenor.willow.client;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import org.cylenor.workflow.client.serial.model.SerialCaseDatabase;
import org.cylenor.workflow.client.serial.model.SerialPackage;
import org.cylenor.workflow.client.serial.model.SerialService;
import org.cylenor.workflow.client.serial.model.SerialUserDatabase;

public final class SerialServiceImpl_Stub extends RemoteStub
    implements SerialService, Remote
{

    /**
     * Every call below goes through this ref, which is held in the protected field ref inherited
     * from the superclass.
     */
    public SerialServiceImpl_Stub(RemoteRef ref)
    {
        super(ref);
    }

    public SerialPackage findPackage(String name)
        throws RemoteException
    {
        try
        {
            // The argument array carries the single name. Each method passes its own long constant
            // as the operation argument of RemoteRef.invoke, next to its matching Method.
            Object _invoke = ref.invoke(this, findPackageMethod, new Object[] {
                name
            }, -2626755250955294429L);
            return (SerialPackage)_invoke;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public SerialCaseDatabase getCaseDatabase()
        throws RemoteException
    {
        try
        {
            // Methods without parameters pass null instead of an empty argument array.
            Object _invoke = ref.invoke(this, getCaseDatabaseMethod, null, -4030670698944429545L);
            return (SerialCaseDatabase)_invoke;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public String getName()
        throws RemoteException
    {
        try
        {
            Object _invoke = ref.invoke(this, getNameMethod, null, 6317137956467216454L);
            return (String)_invoke;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public SerialUserDatabase getUserDatabase()
        throws RemoteException
    {
        try
        {
            Object _invoke = ref.invoke(this, getUserDatabaseMethod, null, 1060348893521433138L);
            return (SerialUserDatabase)_invoke;
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(RemoteException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Kept fixed so that serialized stubs keep matching this class at both ends of a connection.
     */
    private static final long serialVersionUID = 2L;
    private static Method findPackageMethod;
    private static Method getCaseDatabaseMethod;
    private static Method getNameMethod;
    private static Method getUserDatabaseMethod;

    /**
     * Resolves each Method against SerialService by name and parameter types. A missing method
     * becomes NoSuchMethodError, so the class fails to initialize instead of failing later on the
     * first call.
     */
    static 
    {
        try
        {
            findPackageMethod = SerialService.class.getMethod("findPackage", new Class[] {
                String.class
            });
            getCaseDatabaseMethod = SerialService.class.getMethod("getCaseDatabase", new Class[0]);
            getNameMethod = SerialService.class.getMethod("getName", new Class[0]);
            getUserDatabaseMethod = SerialService.class.getMethod("getUserDatabase", new Class[0]);
        }
        catch(NoSuchMethodException e)
        {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
