package app.typeref;

import app.reflect.TypeUtil;

import java.lang.reflect.Type;
import java.util.Objects;

public final class TypeToken
{
    public final Type type;

    public final Class rawType;

    public final int hash;

    public TypeToken(Type type)
    {

        this.type = TypeUtil.canonicalize(Objects.requireNonNull(type));
        this.rawType = TypeUtil.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    @Override
    public final boolean equals(Object o)
    {
        return o instanceof TypeToken && TypeUtil.equal(this.type, ((TypeToken) o).type);
    }

    @Override
    public final int hashCode()
    {
        return hash;
    }

    @Override
    public final String toString()
    {
        return TypeUtil.typeToString(this.type);
    }

}
