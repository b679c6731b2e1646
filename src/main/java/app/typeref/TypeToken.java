/*
 * Holds a Gson-canonicalized Type together with its raw class and a hash computed once in the
 * constructor. Equality uses Gson's structural type comparison, so two separately built
 * descriptions of the same generic type count as equal keys.
 */
package app.typeref;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;
import java.util.Objects;

public final class TypeToken
{
    public final Type type;

    public final Class rawType;

    public final int hash;

    public TypeToken(Type type)
    {

        this.type = $Gson$Types.canonicalize(Objects.requireNonNull(type));
        this.rawType = $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    @Override
    public final boolean equals(Object o)
    {
        return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken) o).type);
    }

    @Override
    public final int hashCode()
    {
        return hash;
    }

    @Override
    public final String toString()
    {
        return $Gson$Types.typeToString(this.type);
    }

}
