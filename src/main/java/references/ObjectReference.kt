package references

/** Names the object an error report is about. */
interface ObjectReference
